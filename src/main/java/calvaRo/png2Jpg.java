/*
 * Turns any readable picture into an RGB JPEG on white and identifies a file's format from its
 * first bytes, regardless of its name.
 */
package calvaRo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class png2Jpg {
	/**
	 * 图片转JPG，透明背景填为白色
	 */
	public static void Png2Jpg(String sourceFile, String targetFile) throws Exception {
		BufferedImage sourceImg = ImageIO.read(new File(sourceFile));
		BufferedImage targetImg = new BufferedImage(sourceImg.getWidth(), sourceImg.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = targetImg.createGraphics();
		g.setColor(Color.WHITE);
		// Transparent pixels blend over this white fill; without it they would come out black in
		// the RGB target.
		g.fillRect(0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		g.drawImage(sourceImg, 0, 0, null);
		g.dispose();
		ImageIO.write(targetImg, "jpg", new File(targetFile));
	}
	
	/**
	 * 按文件头判断图片类型: jpg, png, bmp, gif，其他返回空串
	 */
	public static String getPicType(String path) throws Exception {
		byte[] b = new byte[4];
		InputStream in = new FileInputStream(path);
		// An empty file gives -1 and a short one fewer bytes; the length checks keep both from
		// matching.
		int n = in.read(b);
		in.close();
		// Bytes are signed in Java, so 0xFF would read as -1 without the mask.
		if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
			return "jpg";
		}
		if (n >= 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "png";
		}
		if (n >= 2 && b[0] == 'B' && b[1] == 'M') {
			return "bmp";
		}
		if (n >= 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "gif";
		}
		return "";
	}
}
