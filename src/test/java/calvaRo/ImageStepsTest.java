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

	static BufferedImage read(File file) throws Exception {
		return ImageIO.read(file);
	}

	@Test
	public void scalerCutsWideAndTallPicturesTo358By441() throws Exception {
		File wide = picture(tmp.newFile("wide.jpg"), 1000, 1000);
		photoScaler.Scaler(wide.getPath());
		assertEquals(811, read(wide).getWidth());
		assertEquals(1000, read(wide).getHeight());

		File tall = picture(tmp.newFile("tall.jpg"), 600, 1000);
		photoScaler.Scaler(tall.getPath());
		assertEquals(600, read(tall).getWidth());
		assertEquals(739, read(tall).getHeight());
	}

	@Test
	public void zoomScalesSmallPicturesUpAndCopiesLargeOnes() throws Exception {
		File small = picture(tmp.newFile("small.jpg"), 200, 300);
		File zoomed = new File(tmp.getRoot(), "zoomed.jpg");
		preZoomPhoto.zoomPhoto(small.getPath(), zoomed.getPath());
		assertEquals(1600, read(zoomed).getWidth());
		assertEquals(2400, read(zoomed).getHeight());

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
			assertEquals(358, read(file).getWidth());
			assertEquals(441, read(file).getHeight());
		}
		assertEquals("hello", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
	}
}
