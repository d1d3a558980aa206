package calvaRo;

import java.io.File;

public class CalvaRo {
	/**
	 * Works beside the source: D:\p\a.jpg goes through D:\p\tmp\a.jpg to D:\p\FixedFiles\a.jpg.
	 * sourceFile must contain a backslash, or substring(0, -1) throws.
	 */
	public void fix1Photo(String sourceFile) throws Exception {
		if (sourceFile == null) {
			return;
		}
		
		int vpos = sourceFile.lastIndexOf("\\");
		String filepath = sourceFile.substring(0, vpos);
		String filename = sourceFile.substring(vpos + 1);
		
		String tmpFilepath = filepath + "\\tmp";
		String tmpFileName = tmpFilepath + "\\" + filename;

		File file=new File(tmpFileName);    
		File fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
		//如果文件夹不存在则创建    
		if(!fileParent.exists()  && !fileParent .isDirectory())      
		{       
		    fileParent.mkdirs();    
		} 
		
		String targetFilepath = filepath + "\\FixedFiles";
		String targetFileName = targetFilepath +  "\\" + filename;

    	file=new File(targetFileName);    
    	fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
    	//如果文件夹不存在则创建    
    	if(!fileParent.exists()  && !fileParent .isDirectory())      
    	{       
    	    fileParent.mkdirs();    
    	} 
		
		// Order matters. From segmentation on, each step rewrites targetFileName in place and
		// works on the previous step's output.
		FindBodyRect.findRect(sourceFile, tmpFileName);
		
		BodySegmenter.bodySegment(tmpFileName, targetFileName);
		
		png2Jpg.Png2Jpg(targetFileName, targetFileName);
		
		photoScaler.Scaler(targetFileName);
		
		photoResizer.resizeImage(targetFileName, targetFileName, 358);
		
		beautyPhoto.BeautyPhoto(targetFileName);
		
		DPIHandleHelper.handleDpi(targetFileName, 350, 350);
	}
	
	/**
	 * Runs the same pipeline with the folders supplied by the caller. Only the name after the last
	 * backslash is kept.
	 */
	public static void fix1Photo(String sourceFile, String tmpFilePath, String targetPath) throws Exception {
		if (sourceFile == null) {
			return;
		}
		
		int vpos = sourceFile.lastIndexOf("\\");
		String filename = sourceFile.substring(vpos + 1);
		
		String tmpFileName = tmpFilePath + "\\" + filename;
		String targetFileName = targetPath + "\\" + filename;

		File file=new File(tmpFileName);    
		File fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
		//如果文件夹不存在则创建    
		if(!fileParent.exists()  && !fileParent .isDirectory())      
		{       
		    fileParent.mkdirs();    
		} 
		
    	file=new File(targetFileName);    
    	fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
    	//如果文件夹不存在则创建    
    	if(!fileParent.exists()  && !fileParent .isDirectory())      
    	{       
    	    fileParent.mkdirs();    
    	} 
		
		FindBodyRect.findRect(sourceFile, tmpFileName);
		
		BodySegmenter.bodySegment(tmpFileName, targetFileName);
		
		png2Jpg.Png2Jpg(targetFileName, targetFileName);
		
		photoScaler.Scaler(targetFileName);
		
		photoResizer.resizeImage(targetFileName, targetFileName, 358);
		
		beautyPhoto.BeautyPhoto(targetFileName);
		
		DPIHandleHelper.handleDpi(targetFileName, 350, 350);
	}
	
	public static void main(String[] args) throws Exception {
		CalvaRo ssPF = new CalvaRo();
		
		File file;
		file=new File("D:\\WorkSpaces\\SScardPhoto\\案例照片1");    
    	if(file.exists()) {    
    		File[] files = file.listFiles();
    		for(File file2 : files) {
    			// Only top-level files are handled. The tmp and FixedFiles folders are
    			// directories, so a rerun skips them.
    			if (! file2.isDirectory()) {
    				ssPF.fix1Photo("D:\\WorkSpaces\\SScardPhoto\\案例照片1\\" + file2.getName());
    			}
    		}
    	} 
		
	}
}
