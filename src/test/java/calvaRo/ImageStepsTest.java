package calvaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File picture(File file, int width, int height) throws Exception {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	static void assertSize(int width, int height, File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	@Test
	public void scalerCutsWideAndTallPicturesTo358By441() throws Exception {
		File wide = picture(tmp.newFile("wide.jpg"), 1000, 1000);
		photoScaler.Scaler(wide.getPath());
		assertSize(811, 1000, wide);

		File tall = picture(tmp.newFile("tall.jpg"), 600, 1000);
		photoScaler.Scaler(tall.getPath());
		assertSize(600, 739, tall);
	}

	@Test
	public void zoomScalesSmallPicturesUpAndCopiesLargeOnes() throws Exception {
		File small = picture(tmp.newFile("small.jpg"), 200, 300);
		File zoomed = new File(tmp.getRoot(), "zoomed.jpg");
		preZoomPhoto.zoomPhoto(small.getPath(), zoomed.getPath());
		assertSize(1600, 2400, zoomed);

		File large = picture(tmp.newFile("large.jpg"), 400, 500);
		File copy = new File(tmp.getRoot(), "copy.jpg");
		preZoomPhoto.zoomPhoto(large.getPath(), copy.getPath());
		assertArrayEquals(Files.readAllBytes(large.toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void fixerSetsEveryPictureInTheTreeTo358By441() throws Exception {
		File top = picture(tmp.newFile("a.jpg"), 100, 80);
		File sub = picture(new File(tmp.newFolder("sub"), "b.bmp"), 700, 900);
		File text = tmp.newFile("note.txt");
		Files.write(text.toPath(), "hello".getBytes("UTF-8"));

		pixesFiexer.handleFolder(tmp.getRoot().getPath());

		for (File file : new File[] { top, sub }) {
			assertSize(358, 441, file);
		}
		assertEquals("hello", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
	}
}
