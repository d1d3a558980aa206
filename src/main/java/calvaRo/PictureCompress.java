/*
 * Re-encodes oversized pictures as JPEG until they fit the upload limit; source and target may be
 * one path, because the picture is decoded before anything is written.
 */
package calvaRo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

public class PictureCompress {
	// 照片服务上传图片不能超过2M
	private static final long MAX_SIZE = 2 * 1024 * 1024;
	
	/**
	 * 不超过2M的图片保持原样(目标不同时复制)，超过的按逐步降低的质量重新编码为JPEG，直到不超过2M
	 */
	public static void pictureAutoCompress(String sourceFile, String targetFile) throws Exception {
		File source = new File(sourceFile);
		File target = new File(targetFile);
		if (source.length() <= MAX_SIZE) {
			// Canonical paths catch one file named two ways, which must not be copied onto itself.
			if (!source.getCanonicalFile().equals(target.getCanonicalFile())) {
				Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			return;
		}
		
		BufferedImage image = ImageIO.read(source);
		float quality = 0.9f;
		ByteArrayOutputStream out;
		do {
			out = new ByteArrayOutputStream();
			Thumbnails.of(image).scale(1).outputFormat("jpg").outputQuality(quality).toOutputStream(out);
			quality -= 0.1f;
		} while (out.size() > MAX_SIZE && quality > 0.05f);
		Files.write(target.toPath(), out.toByteArray());
	}
}
