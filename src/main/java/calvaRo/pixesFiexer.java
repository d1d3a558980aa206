/*
 * Resizes every JPG, JPEG and BMP file under a folder to exactly 358x441 pixels, overwriting each
 * file in place. main reads the folder path from standard input and rejects anything that is not a
 * directory. handleFolder recurses through subfolders and hands each plain file to PixerOneFixer.
 * PixerOneFixer skips missing files and files with other extensions, then redraws the image and
 * writes it back as JPEG.
 */
package calvaRo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

public class pixesFiexer {
	public static void PixerOneFixer(String sourcefile) throws Exception{
		//如果文件不存在，退出
		File file = new File(sourcefile);
		if(!file.exists()) return;
		
		//如果文件不是图片，退出
		//find the file type
		int dotPos = sourcefile.lastIndexOf(".");
		if(dotPos<0)return;
		
		String fileType = sourcefile.substring(dotPos+1).toUpperCase();
		// The extension is upper-cased first, so "a.jpeg" passes while "a.png" or "README"
		// returns.
		if(!"JPG".equals(fileType) && !"JPEG".equals(fileType)&& !"BMP".equals(fileType))return;
		
		//修改文件分辨率为358x441
		Image srcImg = ImageIO.read(file);
        BufferedImage buffImg = new BufferedImage(358, 441, BufferedImage.TYPE_INT_RGB);
        
        // getScaledInstance with both sizes given stretches the image to fit, so the aspect ratio
        // is not kept.
        buffImg.getGraphics().drawImage(srcImg.getScaledInstance(358, 441, Image.SCALE_SMOOTH), 0, 0, null);
        // JPEG data is written even for a BMP source, under the same file name.
        ImageIO.write(buffImg, "JPEG",new File(sourcefile));
	}
	
	public static void handleFolder(String path) throws Exception{
		File file = new File(path);
		if(!file.exists()) return;
		
		if(!file.isDirectory()){
			PixerOneFixer(path);
		}else{
			File[] files = file.listFiles();
			for(File child : files){
				if(!child.isDirectory()){
					PixerOneFixer(child.getAbsolutePath());
				}else{
					handleFolder(child.getAbsolutePath());
				}
			}
		}
	}
	
	public static void main(String[] args) throws Exception{
		System.out.println("请输入要处理的文件夹路径");
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in,"UTF-8"));
		String path = br.readLine();
		File file = new File(path);
		
		if(!file.isDirectory())throw new Exception("文件夹路径不存在"); 
		
		handleFolder(path);
		
		System.out.print("处理完成");

		
	}

}
