/*
 * Tests the local picture steps photoScaler, preZoomPhoto and pixesFiexer on plain black JPEGs,
 * checking pixel sizes, exact copies, file handles left open and the console entry that reads a
 * folder from standard input.
 */
package calvaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A new BufferedImage is all zero, so the picture is black; the file is returned so calls can
	 * be nested.
	 */
	static File picture(File file, int width, int height) throws Exception {
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	static void assertSize(int width, int height, File file) throws Exception {
		BufferedImage image = ImageIO.read(file);
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	/** Handles this process holds open on the file, read from /proc/self/fd (Linux). */
	static int openHandles(File file) throws Exception {
		// Link targets under /proc/self/fd are absolute real paths, so the file is resolved the
		// same way before comparing.
		Path real = file.toPath().toRealPath();
		int count = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(real)) count++;
				} catch (IOException e) {
					// a handle closed while the folder was read
				}
			}
		}
		return count;
	}

	@Test
	public void scalerCutsWideAndTallPicturesTo358By441() throws Exception {
		File wide = picture(tmp.newFile("wide.jpg"), 1000, 1000);
		photoScaler.Scaler(wide.getPath());
		// The wide case keeps the height and cuts the width to 1000 * 358 / 441 = 811.8, rounded
		// down to 811.
		assertSize(811, 1000, wide);

		File tall = picture(tmp.newFile("tall.jpg"), 600, 1000);
		photoScaler.Scaler(tall.getPath());
		// The tall case keeps the width and cuts the height to 600 * 441 / 358 = 739.1, so 739.
		assertSize(600, 739, tall);
	}

	@Test
	public void zoomScalesSmallPicturesUpAndCopiesLargeOnes() throws Exception {
		File small = picture(tmp.newFile("small.jpg"), 200, 300);
		File zoomed = new File(tmp.getRoot(), "zoomed.jpg");
		preZoomPhoto.zoomPhoto(small.getPath(), zoomed.getPath());
		// 200x300 comes out eight times larger in each direction.
		assertSize(1600, 2400, zoomed);

		File large = picture(tmp.newFile("large.jpg"), 400, 500);
		File copy = new File(tmp.getRoot(), "copy.jpg");
		preZoomPhoto.zoomPhoto(large.getPath(), copy.getPath());
		assertArrayEquals(Files.readAllBytes(large.toPath()), Files.readAllBytes(copy.toPath()));
		// Zero means zoomPhoto closed both sources; the count works only on Linux.
		assertEquals(0, openHandles(small) + openHandles(large));
	}

	@Test
	public void fixerSetsEveryPictureInTheTreeTo358By441() throws Exception {
		File top = picture(tmp.newFile("a.jpg"), 100, 80);
		File sub = picture(new File(tmp.newFolder("sub"), "b.bmp"), 700, 900);
		File text = tmp.newFile("note.txt");
		Files.write(text.toPath(), "hello".getBytes("UTF-8"));

		pixesFiexer.handleFolder(tmp.getRoot().getPath());

		for (File file : new File[] { top, sub }) {
			// Both end up exactly 358x441 whatever their start size, aspect ratio, format or
			// folder depth.
			assertSize(358, 441, file);
		}
		assertEquals("hello", new String(Files.readAllBytes(text.toPath()), "UTF-8"));

		// the console program takes a typed folder whose name is not ASCII
		File typed = picture(new File(tmp.newFolder("照片"), "c.jpg"), 100, 80);
		InputStream in = System.in;
		// main reads the folder path as typed input; the real System.in is put back in finally so
		// later tests do not read this array.
		System.setIn(new ByteArrayInputStream((typed.getParent() + "\n").getBytes("UTF-8")));
		try {
			pixesFiexer.main(new String[0]);
		} finally {
			System.setIn(in);
		}
		assertSize(358, 441, typed);
	}
}
