/*
 * Copies a photo to a target path, enlarging it first if its width is under 358 or its height is
 * under 441.
 */
package calvaRo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

public class preZoomPhoto {
	public static void zoomPhoto(String sourceFile,String targetFile) throws Exception{
		File picture = new File(sourceFile);
		BufferedImage sourceImg = ImageIO.read(picture);
		int picWidth = sourceImg.getWidth();  
        int picHeight = sourceImg.getHeight();
        
        int scale = 1;
        if (picWidth < 358 || picHeight < 441){
        	// The factor comes from the smaller relative side. For example, a 200x500 image gives
        	// 0.56 < 1.13, so the factor is ceil(358/200) = 2, times 4 = 8.
        	if(picWidth/358.0f < picHeight/441.0f){
        		scale = (int)Math.ceil(358.0/picWidth)*4;
        	}else{
        		scale = (int)Math.ceil(441.0/picHeight)*4;
        	}        	
          	Thumbnails.of(sourceFile).scale(scale).toFile(targetFile);
        }else{
        	File copyTarget = new File(targetFile);
        	// Large enough images are copied byte for byte, replacing any existing target.
        	Files.copy(picture.toPath(), copyTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }   
        
	}
	public static void main(String[] args) throws Exception{
		zoomPhoto("D:\\测试场\\sample2.jpg","D:\\测试场\\sample2.jpg");
	}
}
