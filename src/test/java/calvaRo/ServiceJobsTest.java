/*
 * Runs the steps that call the photo web service (FindBodyRect, FindRect, BodySegmenter,
 * beautyPhoto and the CalvaRo pipeline) against PhotoServiceStub on a local port; a drawn portrait
 * with known shapes makes crops, transparency and colours predictable.
 */
package calvaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import photoservice.PhotoServiceStub;

public class ServiceJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static HttpServer server;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address;
		// facepp.url then makes PostSender send every request here, so it must be set before any
		// test posts.
		server = PhotoServiceStub.start(0);
		System.setProperty("facepp.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopService() {
		// Cleared so that later test classes in the same JVM do not post to a stopped server.
		System.clearProperty("facepp.url");
		server.stop(0);
	}

	/** A dark head and shoulders on a light background, 600x800. */
	static File portrait(File file) throws Exception {
		BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(230, 230, 230));
		g.fillRect(0, 0, 600, 800);
		g.setColor(new Color(40, 40, 40));
		// Against the 230 grey corner, all the dark shapes count as body in the stub, so its body
		// box spans x 120 to 479 and y 120 to 799: the head circle on top, the neck, then a wide
		// block reaching the bottom edge.
		g.fillOval(220, 120, 160, 160);
		g.fillRect(270, 270, 60, 60);
		g.fillRect(120, 330, 360, 470);
		g.dispose();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	static double brightness(BufferedImage image) {
		double sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Only red is summed; in these grey pictures it matches green and blue, giving a
				// mean from 0 to 255.
				sum += new Color(image.getRGB(x, y)).getRed();
			}
		}
		return sum / (image.getWidth() * image.getHeight());
	}

	@Test
	public void findBodyRectCropsAroundTheHead() throws Exception {
		File crop = new File(tmp.getRoot(), "crop.jpg");
		assertEquals(0, FindBodyRect.findRect(portrait(tmp.newFile("p.jpg")).getPath(), crop.getPath()));
		BufferedImage image = ImageIO.read(crop);
		// The crop keeps the 358:441 proportion, about 0.812, within 0.01, and the dark pixel a
		// third of the way down shows that the head is inside it.
		assertEquals(358.0 / 441, (double) image.getWidth() / image.getHeight(), 0.01);
		assertTrue(image.getHeight() < 800);
		assertTrue(new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 3)).getRed() < 100);

		File blank = ImageStepsTest.picture(tmp.newFile("blank.jpg"), 300, 400);
		// The all-black blank picture has no pixel that differs from its corner, so the stub finds
		// no body and findRect gives -1 instead of 0.
		assertEquals(-1, FindBodyRect.findRect(blank.getPath(), crop.getPath()));
	}

	@Test
	public void findRectBoxesHeadAndShoulders() throws Exception {
		File crop = new File(tmp.getRoot(), "box.jpg");
		assertEquals(0, FindRect.findRect(portrait(tmp.newFile("p.jpg")).getPath(), crop.getPath()));
		BufferedImage image = ImageIO.read(crop);
		assertTrue(image.getWidth() < 600 && image.getWidth() > 160);
		assertTrue(image.getHeight() < 800 && image.getHeight() > 160);
		assertTrue(new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 4)).getRed() < 100);
	}

	@Test
	public void bodySegmentMakesTheBackgroundTransparent() throws Exception {
		File body = new File(tmp.getRoot(), "body.png");
		BodySegmenter.bodySegment(portrait(tmp.newFile("p.jpg")).getPath(), body.getPath());
		BufferedImage image = ImageIO.read(body);
		// The top-byte shift gives alpha: 0 at the background corner, 255 at a point inside the
		// body block.
		assertEquals(0, image.getRGB(5, 5) >>> 24);
		assertEquals(255, image.getRGB(300, 500) >>> 24);

		File text = tmp.newFile("note.txt");
		Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
		try {
			BodySegmenter.bodySegment(text.getPath(), body.getPath());
			fail();
		} catch (Exception e) {
			// The message is the class's own prefix followed by the stub's error_message, which
			// the stub sends with status 400 when the posted bytes are no picture.
			assertEquals("抠图失败:IMAGE_ERROR_UNSUPPORTED_FORMAT: image_base64", e.getMessage());
		}
	}

	@Test
	public void beautyPhotoLightensThePicture() throws Exception {
		File photo = portrait(tmp.newFile("p.jpg"));
		double before = brightness(ImageIO.read(photo));
		beautyPhoto.BeautyPhoto(photo.getPath());
		// The stub moves each channel toward 255 by whitening/200 of the gap; with whitening 50, a
		// dark 40 becomes 93 and the background 230 becomes 236.
		assertTrue(brightness(ImageIO.read(photo)) > before + 10);
	}

	@Test
	public void fix1PhotoWritesTheResultToFixedFilesBesideTheSource() throws Exception {
		File source = portrait(new File(tmp.newFolder("in"), "a.jpg"));
		new CalvaRo().fix1Photo(source.getPath());
		// The one-argument fix1Photo writes into a FixedFiles folder next to the source, under the
		// same name.
		BufferedImage image = ImageIO.read(new File(source.getParentFile(), "FixedFiles" + File.separator + "a.jpg"));
		assertEquals(358, image.getWidth());

		// a file that is no picture is skipped and the run goes on
		File text = new File(source.getParentFile(), "note.txt");
		Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
		new CalvaRo().fix1Photo(text.getPath());
		assertFalse(new File(source.getParentFile(), "FixedFiles" + File.separator + "note.txt").exists());
	}

	@Test
	public void fix1PhotoNoLogMakesAWhite358By441PhotoAt350Dpi() throws Exception {
		File source = portrait(tmp.newFile("a.jpg"));
		File target = new File(tmp.getRoot(), "target");
		CalvaRo.fix1PhotoNoLog(source.getPath(), new File(tmp.getRoot(), "tmp").getPath(), target.getPath());
		File result = new File(target, "a.jpg");
		assertEquals("jpg", png2Jpg.getPicType(result.getPath()));
		BufferedImage image = ImageIO.read(result);
		assertEquals(358, image.getWidth());
		assertEquals(441, image.getHeight());
		// The background corner must be near white, and the bottom middle, which lies inside the
		// body, must stay dark.
		assertTrue(new Color(image.getRGB(3, 3)).getRed() > 245);
		assertTrue(new Color(image.getRGB(image.getWidth() / 2, image.getHeight() - 3)).getRed() < 200);

		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(result)) {
			reader.setInput(in);
			IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
			IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
			// The JFIF header must state 350 dots per inch in both directions.
			assertEquals("1", jfif.getAttribute("resUnits"));
			assertEquals("350", jfif.getAttribute("Xdensity"));
			assertEquals("350", jfif.getAttribute("Ydensity"));
		}
	}

	@Test
	public void handleFolderProcessesTheTreeAndRecordsEachPhoto() throws Exception {
		File source = tmp.newFolder("photos");
		portrait(new File(source, "a.jpg"));
		File sub = new File(source, "sub");
		sub.mkdir();
		portrait(new File(sub, "b.jpg"));
		File targetRoot = tmp.newFolder("target");

		ConsoleUI.handleFolder(source.getPath(), tmp.newFolder("tmp").getPath(), targetRoot.getPath());

		assertEquals(441, ImageIO.read(new File(targetRoot, "photos" + File.separator + "a.jpg")).getHeight());
		assertEquals(441, ImageIO.read(new File(targetRoot, "photos/sub/b.jpg".replace("/", File.separator))).getHeight());
		assertEquals("1", PipelineRulesTest.status(source, "a.jpg"));
		// Each photo is logged under its own parent folder, so b.jpg's row has the sub path, not
		// the top source path.
		assertEquals("1", PipelineRulesTest.status(sub, "b.jpg"));
	}
}
