/*
 * Scales a picture to a given width with the height in proportion and writes it as JPEG.
 */
package calvaRo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class photoResizer {
	/**
	 * 按宽度等比缩放，写出JPEG
	 */
	public static void resizeImage(String sourceFile, String targetFile, int width) throws Exception {
		BufferedImage srcImg = ImageIO.read(new File(sourceFile));
		// Multiplying before dividing keeps precision, and the result rounds down: 600x1000 at
		// width 358 gives 358000 / 600 = 596.
		int height = srcImg.getHeight() * width / srcImg.getWidth();
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		buffImg.getGraphics().drawImage(srcImg.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ImageIO.write(buffImg, "jpg", new File(targetFile));
	}
}
