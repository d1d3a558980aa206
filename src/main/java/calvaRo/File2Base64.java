/*
 * Reads a whole file into memory and returns it as basic Base64 text without line breaks.
 */
package calvaRo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class File2Base64 {
	/**
	 * 图片文件转base64字符串
	 */
	public static String GetImageStr(String imgFile) throws Exception {
		return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(imgFile)));
	}
}
