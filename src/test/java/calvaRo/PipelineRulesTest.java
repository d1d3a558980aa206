/*
 * Covers the checks the pipeline branches on, content-based type detection and the 2 MB
 * compression rule, and how fix1Photo uses the shared H2 log to ignore, skip and record photos.
 */
package calvaRo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PipelineRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void typeAndSizeRulesThatCalvaRoBranchesOn() throws Exception {
		// PNG data under a .jpg name is seen as PNG
		File png = tmp.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", png);
		assertEquals("png", png2Jpg.getPicType(png.getPath()));

		// a small picture is left as it is
		File small = ImageStepsTest.picture(tmp.newFile("small.jpg"), 50, 50);
		byte[] before = Files.readAllBytes(small.toPath());
		File smallTarget = new File(tmp.getRoot(), "smallTarget.jpg");
		PictureCompress.pictureAutoCompress(small.getPath(), smallTarget.getPath());
		assertArrayEquals(before, Files.readAllBytes(smallTarget.toPath()));

		// a picture over 2 MB is brought within it
		BufferedImage noise = new BufferedImage(1200, 1000, BufferedImage.TYPE_INT_RGB);
		Random random = new Random(1);
		for (int y = 0; y < noise.getHeight(); y++) {
			for (int x = 0; x < noise.getWidth(); x++) {
				noise.setRGB(x, y, random.nextInt(0xFFFFFF));
			}
		}
		File big = tmp.newFile("big.bmp");
		ImageIO.write(noise, "bmp", big);
		assertTrue(big.length() > 2 * 1024 * 1024);
		// Source and target are one path; the file is read before it is overwritten.
		PictureCompress.pictureAutoCompress(big.getPath(), big.getPath());
		assertTrue(big.length() <= 2 * 1024 * 1024);
		// The output is JPEG even though its name still ends in .bmp.
		assertEquals("jpg", png2Jpg.getPicType(big.getPath()));
	}

	@Test
	public void loggedRunIgnoresOtherTypesSkipsDoneAndRecordsFailures() throws Exception {
		File source = tmp.newFolder("source");
		// Neither folder is created here, so any folder that exists afterwards was made by
		// fix1Photo.
		File tmpFolder = new File(tmp.getRoot(), "tmp");
		File target = new File(tmp.getRoot(), "target");

		// a name that isn't JPG/JPEG/BMP/PNG is ignored
		File gif = ImageStepsTest.picture(new File(source, "a.gif"), 20, 20);
		CalvaRo.fix1Photo(gif.getPath(), tmpFolder.getPath(), target.getPath());
		// A .gif name makes fix1Photo stop before it creates even the temporary folder.
		assertFalse(tmpFolder.exists());

		// a photo recorded with "1" is skipped
		File done = ImageStepsTest.picture(new File(source, "done.jpg"), 400, 500);
		// The log lives in the working directory and survives between runs, but each test has a
		// new temporary source path, so old rows never match.
		LogUtil.SavePiclog(source.getPath(), "done.jpg", "1", "");
		CalvaRo.fix1Photo(done.getPath(), tmpFolder.getPath(), target.getPath());
		assertFalse(new File(tmpFolder, "done.jpg").exists());

		// a photo that can't be read is recorded with "0" and tried again
		File broken = new File(source, "broken.jpg");
		Files.write(broken.toPath(), "no picture".getBytes("UTF-8"));
		CalvaRo.fix1Photo(broken.getPath(), tmpFolder.getPath(), target.getPath());
		assertEquals("0", status(source, "broken.jpg"));
		// findPiclog is false even though a row exists, because it counts only status "1".
		assertFalse(LogUtil.findPiclog(source.getPath(), "broken.jpg"));
	}

	/**
	 * Reads STATUS straight from the H2 file that LogUtil uses and returns the first matching
	 * row's value, or null when the photo has no row.
	 */
	static String status(File folder, String name) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:./calvaRo", "sa", "");
				PreparedStatement ps = conn.prepareStatement("SELECT STATUS FROM PICLOG WHERE FILEPATH = ? AND FILENAME = ?")) {
			ps.setString(1, folder.getPath());
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
