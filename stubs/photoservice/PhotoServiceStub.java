/*
 * Stand-in for the web photo service that calvaRo calls (body skeleton, body segmentation,
 * beautify), for running and testing on a machine that can't reach the real one. It is not the
 * real service: every answer is computed from the posted picture with plain rules, the background
 * being the colour of the top-left corner.
 *
 * Start: java stubs/photoservice/PhotoServiceStub.java [port]   (8089 by default)
 * Then run calvaRo with -Dfacepp.url=http://127.0.0.1:8089
 */
package photoservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PhotoServiceStub {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("photo service stand-in on http://127.0.0.1:" + port);
	}

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/humanbodypp/v1/skeleton", exchange -> handle(exchange, "skeleton"));
		server.createContext("/humanbodypp/v2/segment", exchange -> handle(exchange, "segment"));
		server.createContext("/facepp/v1/beautify", exchange -> handle(exchange, "beautify"));
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, String api) throws java.io.IOException {
		int status = 200;
		String answer;
		try {
			Map<String, String> form = readForm(exchange.getRequestBody());
			BufferedImage image = null;
			try {
				image = ImageIO.read(new ByteArrayInputStream(
						Base64.getMimeDecoder().decode(form.getOrDefault("image_base64", ""))));
			} catch (Exception e) {
				// not Base64 at all: answered below like any other data that isn't a picture
			}
			// Any non-empty api_key and api_secret pass here, whereas the real service also
			// rejects keys it does not know.
			if (isEmpty(form.get("api_key")) || isEmpty(form.get("api_secret"))) {
				status = 401;
				answer = error("MISSING_ARGUMENTS: " + (isEmpty(form.get("api_key")) ? "api_key" : "api_secret"));
			} else if (image == null) {
				status = 400;
				answer = error("IMAGE_ERROR_UNSUPPORTED_FORMAT: image_base64");
			} else if ("skeleton".equals(api)) {
				answer = skeleton(image);
			} else if ("segment".equals(api)) {
				answer = "{\"body_image\":\"" + encode(segment(image), "png") + "\"}";
			} else {
				// Only whitening is read; other beautify settings the real service takes, such as
				// smoothing, are ignored.
				int whitening = Integer.parseInt(form.getOrDefault("whitening", "0"));
				answer = "{\"result\":\"" + encode(beautify(image, whitening), "jpg") + "\"}";
			}
		} catch (Exception e) {
			status = 500;
			answer = error("INTERNAL_ERROR");
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> readForm(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	static String error(String message) {
		return "{\"error_message\":\"" + message + "\"}";
	}

	/** True where the pixel differs clearly from the background colour. */
	static boolean isBody(BufferedImage image, Color background, int x, int y) {
		Color pixel = new Color(image.getRGB(x, y));
		return Math.abs(pixel.getRed() - background.getRed()) + Math.abs(pixel.getGreen() - background.getGreen())
				+ Math.abs(pixel.getBlue() - background.getBlue()) > 90;
	}

	/** The box around the body, with landmarks at fixed fractions of it. */
	static String skeleton(BufferedImage image) {
		Color background = new Color(image.getRGB(0, 0));
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (isBody(image, background, x, y)) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return "{\"skeletons\":[]}";
		}
		int width = right - left + 1;
		int height = bottom - top + 1;
		return "{\"skeletons\":[{\"body_rectangle\":{\"left\":" + left + ",\"top\":" + top + ",\"width\":" + width
				+ ",\"height\":" + height + "},\"landmark\":{"
				+ point("head", width / 2, height / 10) + ","
				+ point("neck", width / 2, height * 3 / 10) + ","
				+ point("left_shoulder", width * 85 / 100, height * 4 / 10) + ","
				+ point("right_shoulder", width * 15 / 100, height * 4 / 10) + "}}]}";
	}

	static String point(String name, int x, int y) {
		return "\"" + name + "\":{\"x\":" + x + ",\"y\":" + y + "}";
	}

	/** The picture with the background-coloured pixels transparent. */
	static BufferedImage segment(BufferedImage image) {
		Color background = new Color(image.getRGB(0, 0));
		BufferedImage body = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				body.setRGB(x, y, isBody(image, background, x, y) ? image.getRGB(x, y) | 0xFF000000 : 0);
			}
		}
		return body;
	}

	/** Every channel moves towards white by whitening/200 of the way. */
	static BufferedImage beautify(BufferedImage image, int whitening) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, Color.WHITE, null);
		g.dispose();
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {
				Color c = new Color(result.getRGB(x, y));
				result.setRGB(x, y, new Color(lighten(c.getRed(), whitening), lighten(c.getGreen(), whitening),
						lighten(c.getBlue(), whitening)).getRGB());
			}
		}
		return result;
	}

	static int lighten(int channel, int whitening) {
		return channel + (255 - channel) * whitening / 200;
	}

	static String encode(BufferedImage image, String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
