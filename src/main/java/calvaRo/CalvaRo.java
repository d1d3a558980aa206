/*
 * Runs one photo through a fixed chain of image steps, from a crop around the body to a final size
 * and density. The instance fix1Photo keeps its tmp and FixedFiles folders beside the source. The
 * static fix1Photo and fix1PhotoNoLog take both folders as arguments, accept only JPG, JPEG, BMP
 * and PNG names, and first zoom, convert and compress a working copy in tmp. In each variant the
 * crop writes the tmp copy, segmentation writes the target file, and each later step rewrites that
 * target in place, so the order of calls is fixed. The static fix1Photo also records the outcome
 * through LogUtil, while fix1PhotoNoLog lets any exception reach the caller.
 */
package calvaRo;

import java.io.File;

public class CalvaRo {
	/**
	 * Works beside the source: D:\p\a.jpg goes through D:\p\tmp\a.jpg to D:\p\FixedFiles\a.jpg.
	 * sourceFile must contain File.separator, or substring(0, -1) throws.
	 */
	public void fix1Photo(String sourceFile) throws Exception {
		if (sourceFile == null) {
			return;
		}
		
		int vpos = sourceFile.lastIndexOf(File.separator);
		String filepath = sourceFile.substring(0, vpos);
		String filename = sourceFile.substring(vpos + 1);
		
		String tmpFilepath = filepath + File.separator + "tmp";
		String tmpFileName = tmpFilepath + File.separator + filename;

		// Only the folders are made here; the tmp file itself is written by findRect below.
		File file=new File(tmpFileName);    
		File fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
		//如果文件夹不存在则创建    
		if(!fileParent.exists()  && !fileParent .isDirectory())      
		{       
		    fileParent.mkdirs();    
		} 
		
		String targetFilepath = filepath + File.separator + "FixedFiles";
		String targetFileName = targetFilepath +  File.separator + filename;

    	file=new File(targetFileName);    
    	fileParent = file.getParentFile();   //返回的是File类型，可以调用exists()等方法    
    	//如果文件夹不存在则创建    
    	if(!fileParent.exists()  && !fileParent .isDirectory())      
    	{       
    	    fileParent.mkdirs();    
    	} 
		
		// Order matters. From segmentation on, each step rewrites targetFileName in place and
		// works on the previous step's output.
		// A file that is no picture, or can't be cropped, is skipped.
		if (FindBodyRect.findRect(sourceFile, tmpFileName) != 0) return;
		
		// Segmentation reads the cropped tmp copy and is the first step to write targetFileName.
		BodySegmenter.bodySegment(tmpFileName, targetFileName);
		
		png2Jpg.Png2Jpg(targetFileName, targetFileName);
		
		photoScaler.Scaler(targetFileName);
		
		photoResizer.resizeImage(targetFileName, targetFileName, 358);
		
		beautyPhoto.BeautyPhoto(targetFileName);
		
		DPIHandleHelper.handleDpi(targetFileName, 350, 350);
	}
	
	/**
	 * Skips names whose extension, compared case-insensitively, is not one of the four types, and
	 * files that LogUtil already reports for this folder and name; neither skip writes a log
	 * entry. At the end of the try, status "1" with an empty message records success, and the
	 * catch stores "0" with the exception message.
	 */
	public static void fix1Photo(String sourceFile,String tmpFilePath,String targetPath) throws Exception{
		if(sourceFile==null)return ;

		//find the file type
		int dotPos = sourceFile.lastIndexOf(".");
		if(dotPos<0)return;
		
		String fileType = sourceFile.substring(dotPos+1).toUpperCase();
		if(!"JPG".equals(fileType) && !"JPEG".equals(fileType)&& !"BMP".equals(fileType)&& !"PNG".equals(fileType))return;
		
		//find filepath and filename
		int sepPos = sourceFile.lastIndexOf(File.separator);
		// A path without File.separator gives sepPos -1, so substring throws here, before the try
		// and without a log entry.
		String filepath = sourceFile.substring(0, sepPos);
		String filename = sourceFile.substring(sepPos+1);
		
		//查询处理记录，如果已经处理过，则不在处理
		if(LogUtil.findPiclog(filepath,filename))return; 
		
		//尝试处理图片
		try {
		// Only the bare file name is kept, so sources with equal names share one tmp and one
		// target file.
		String tmpFileName = tmpFilePath+File.separator+filename;
		String targetFileName = targetPath+File.separator+filename;
		
		File file = new File(tmpFileName);
		File fileParent = file.getParentFile();   
		if(!fileParent.exists())fileParent.mkdirs();
		
		file = new File(targetFileName);
		fileParent = file.getParentFile();   
		if(!fileParent.exists())fileParent.mkdirs();
		
		// zoomPhoto writes the working copy, and every step up to the crop rewrites that tmp file
		// in place.
		preZoomPhoto.zoomPhoto(sourceFile, tmpFileName);
		
		// The type is asked from the tmp file through getPicType, apart from the extension test
		// above; both branches compress, and only PNG is converted first.
		if("PNG".equals((png2Jpg.getPicType(tmpFileName)).toUpperCase())){
			png2Jpg.Png2Jpg(tmpFileName, tmpFileName);
			PictureCompress.pictureAutoCompress(tmpFileName, tmpFileName);
		}else{
			PictureCompress.pictureAutoCompress(tmpFileName, tmpFileName);
		}

		// A failed crop becomes an exception so the catch logs it with status 0 instead of
		// returning silently.
		if(FindBodyRect.findRect(tmpFileName,tmpFileName)!=0)throw new Exception("裁剪失败");
		
		BodySegmenter.bodySegment(tmpFileName,targetFileName);
		png2Jpg.Png2Jpg(targetFileName, targetFileName);
		photoScaler.Scaler(targetFileName);
		photoResizer.resizeImage(targetFileName, targetFileName,358);
		beautyPhoto.BeautyPhoto(targetFileName);
		
		pixesFiexer.PixerOneFixer(targetFileName);
		// The density goes in after the last rewrite, which would drop it.
		DPIHandleHelper.handleDpi(targetFileName,350,350);
		PictureCompress.pictureAutoCompress(targetFileName, targetFileName);
		//处理记录入库
		LogUtil.SavePiclog(filepath,filename,"1",""); 
		}catch(Exception e){
			//处理记录入库
			LogUtil.SavePiclog(filepath,filename,"0",e.getMessage()); 
		}
	}
	
	/**
	 * Runs the instance variant over the plain files directly inside one folder; subfolders are
	 * skipped, not walked.
	 */
	public static void main(String[] args) throws Exception {
		CalvaRo ssPF = new CalvaRo();
		
		File file;
		file=new File("D:\\WorkSpaces\\SScardPhoto\\案例照片1");    
    	if(file.exists()) {    
    		File[] files = file.listFiles();
    		for(File file2 : files) {
    			if (! file2.isDirectory()) {
    				ssPF.fix1Photo(file2.getPath());
    			}
    		}
    	} 
		
	}
	/**
	 * Same chain as the static fix1Photo, minus the log lookup and record: a failed crop or any
	 * step's exception reaches the caller.
	 */
	public static void fix1PhotoNoLog(String sourceFile,String tmpFilePath,String targetPath) throws Exception{
		if(sourceFile==null)return ;

		//find the file type
		int dotPos = sourceFile.lastIndexOf(".");
		if(dotPos<0)return;
		
		String fileType = sourceFile.substring(dotPos+1).toUpperCase();
		if(!"JPG".equals(fileType) && !"JPEG".equals(fileType)&& !"BMP".equals(fileType)&& !"PNG".equals(fileType))return;
		
		//find filepath and filename
		int sepPos = sourceFile.lastIndexOf(File.separator);
		String filepath = sourceFile.substring(0, sepPos);
		String filename = sourceFile.substring(sepPos+1);
		
		//尝试处理图片
		
		String tmpFileName = tmpFilePath+File.separator+filename;
		String targetFileName = targetPath+File.separator+filename;
		
		File file = new File(tmpFileName);
		File fileParent = file.getParentFile();   
		if(!fileParent.exists())fileParent.mkdirs();
		
		file = new File(targetFileName);
		fileParent = file.getParentFile();   
		if(!fileParent.exists())fileParent.mkdirs();
		
		preZoomPhoto.zoomPhoto(sourceFile, tmpFileName);
		
		if("PNG".equals((png2Jpg.getPicType(tmpFileName)).toUpperCase())){
			png2Jpg.Png2Jpg(tmpFileName, tmpFileName);
			PictureCompress.pictureAutoCompress(tmpFileName, tmpFileName);
		}else{
			PictureCompress.pictureAutoCompress(tmpFileName, tmpFileName);
		}

		if(FindBodyRect.findRect(tmpFileName,tmpFileName)!=0)throw new Exception("裁剪失败");
		
		BodySegmenter.bodySegment(tmpFileName,targetFileName);
		png2Jpg.Png2Jpg(targetFileName, targetFileName);
		photoScaler.Scaler(targetFileName);
		photoResizer.resizeImage(targetFileName, targetFileName,358);
		beautyPhoto.BeautyPhoto(targetFileName);
		
		pixesFiexer.PixerOneFixer(targetFileName);
		DPIHandleHelper.handleDpi(targetFileName,350,350);
		PictureCompress.pictureAutoCompress(targetFileName, targetFileName);
		
	}

}
