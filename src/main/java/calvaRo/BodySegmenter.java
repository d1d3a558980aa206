/*
 * Cuts the person out of a picture through the Face++ body segment endpoint and saves the result
 * as a file. bodySegment encodes the source as base64 and puts it in a form map with the
 * credentials and return_grayscale 0. It posts the map through PostSender and parses the reply as
 * JSON. The body_image string from the reply goes to GenerateImage, which decodes it and writes
 * the raw bytes to the target path.
 */
package calvaRo;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import java.util.Base64;

public class BodySegmenter {
    public static void bodySegment(String sourceFile, String targetFile) throws Exception {
        String url = "https://api-cn.faceplusplus.com/humanbodypp/v2/segment";
    	String base64 = File2Base64.GetImageStr(sourceFile);//图片转base64码
        
        //请求参数写入下列map中
        HashMap<String,String> map = new HashMap<String,String>();
        //api_key是face++注册的api_key
        map.put("api_key", ApiKey.getApiKey());
        //api_secret是face++官网注册的secret_key
        map.put("api_secret", ApiKey.APISecret());

        map.put("return_grayscale", "0");
        map.put("image_base64", base64);
        
        byte[] bacd = PostSender.post(url, map);
        
        JSONObject josonObject = new JSONObject(new String(bacd));
        String base64target;
        try {
        	base64target = josonObject.getString("body_image");
        }
        catch(Exception e) {
        	// A reply without body_image ends here with its error_message; if that key is missing
        	// too, the lookup's own exception propagates instead.
        	String verr = josonObject.getString("error_message");
        	throw new Exception("抠图失败:" + verr);
        }
        
        //处理得到的base64
        GenerateImage(base64target, targetFile);
    }

    public static boolean GenerateImage(String base64str, String savepath)
    	    throws Exception {   // 对字节数组字符串进行Base64解码并生成图片
    		if (base64str == null) // 图像数据为空
    			return false;
    	        // The MIME decoder tolerates line breaks in the returned string.
    	        Base64.Decoder decoder = Base64.getMimeDecoder();
    	    // Base64解码
    	    byte[] b = decoder.decode(base64str);
    		for (int i = 0; i < b.length; ++i) {
    			if (b[i] < 0) {// 调整异常数据
    				b[i] += 256;
    			}
    		}
    		// 生成图片
    		OutputStream out = new FileOutputStream(savepath);
    		out.write(b);
    		out.flush();
    		out.close();
    		return true;
    	}

    public static void main(String[] argus) { 
        try { 
        	bodySegment("D:\\WorkSpaces\\SScardPhoto\\案例照片1\\1542112691813356555.jpg",
        			"D:\\WorkSpaces\\SScardPhoto\\案例照片1\\1542112691813356555bak.jpg"); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    } 
}
