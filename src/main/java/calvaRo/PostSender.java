/*
 * Posts a UTF-8 form built from a map and returns the raw response bytes for the caller to parse;
 * the facepp.url property moves every request to another host, which is how the tests reach a
 * local server.
 */
package calvaRo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class PostSender {
	/**
	 * 以表单(application/x-www-form-urlencoded)方式POST参数，返回响应内容。
	 * 错误状态也返回响应内容，调用方从中读取error_message。
	 * 设置了系统属性facepp.url(如 http://127.0.0.1:8089)时，请求发往该地址，保留原URL的路径。
	 */
	public static byte[] post(String url, Map<String, String> map) throws Exception {
		String base = System.getProperty("facepp.url");
		if (base != null && !base.isEmpty()) {
			// Only the path survives and any query string is lost: a URL ending in
			// /facepp/v1/beautify goes to the property value followed by /facepp/v1/beautify.
			url = base + new URL(url).getPath();
		}
		
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		
		// getInputStream throws for codes of 400 and up, so the error stream is read there; it can
		// be null when the reply has no body, which yields an empty array.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				result.write(buffer, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return result.toByteArray();
	}
}
