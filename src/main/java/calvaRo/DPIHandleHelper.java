/*
 * Sets a JPEG's print resolution by decoding the whole file into memory, taking the JPEG writer's
 * default metadata for that image, filling in the JFIF density fields and encoding the pixels back
 * over the same path.
 */
package calvaRo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class DPIHandleHelper {
	/**
	 * 重写JPEG，在JFIF头中写入分辨率(每英寸点数)
	 */
	public static void handleDpi(String path, int xDpi, int yDpi) throws Exception {
		File file = new File(path);
		BufferedImage image = ImageIO.read(file);
		
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
		String format = "javax_imageio_jpeg_image_1.0";
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
		IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
		// In JFIF, resUnits 1 means the densities are dots per inch; 0 would make them a bare
		// aspect ratio.
		jfif.setAttribute("resUnits", "1");
		jfif.setAttribute("Xdensity", String.valueOf(xDpi));
		jfif.setAttribute("Ydensity", String.valueOf(yDpi));
		metadata.setFromTree(format, root);
		
		// Opening this stream empties the file, which works only because the pixels were already
		// read above.
		FileOutputStream out = new FileOutputStream(file);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(image, null, metadata), param);
		ios.close();
		out.close();
		writer.dispose();
	}
}
