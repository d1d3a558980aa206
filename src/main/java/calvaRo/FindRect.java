/*
 * Crops a picture to a padded box around the head and shoulders found by the Face++ skeleton
 * endpoint. findRect reads the image size and scales its padding from a 1000 by 1800 reference. It
 * posts the base64 image with the credentials and takes the body rectangle and landmarks of the
 * first skeleton in the reply. The landmarks are used as offsets inside that rectangle: head and
 * shoulders give the box, a high shoulder line stretches it downward, and the padded, clamped box
 * is written as JPEG. getInt turns each returned string into a non-negative int.
 */
package calvaRo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindRect {
	/**
	 * Returns 0 after writing the crop and -1 when the request, the JSON or the crop fails inside
	 * the try; errors while reading the picture, before the try, propagate instead.
	 */
	public static int findRect(String sourceFile, String targetFile) throws Exception {
		
        String URL = "https://api-cn.faceplusplus.com/humanbodypp/v1/skeleton";
        int vx1;
        int vx2;
        int vy1;
        int vy2;
        int vshouldery;
        
        int vx1offset = 30;
        int vx2offset = 30;
        
        int	vy1offset = 100;
        int vy2offset = 100;
        
		// 获取图片宽度和高度
		File picture = new File(sourceFile);
		BufferedImage sourceImg = ImageIO.read(picture);
        int vpicWidth = sourceImg.getWidth();
        int vpicHeight = sourceImg.getHeight();
        
        // 以宽1000、高1800为基准，按比例运算
        vx1offset = vx1offset * vpicWidth / 1000;
        vx2offset = vx2offset * vpicWidth / 1000;
        vy1offset = vy1offset * vpicHeight / 1800;
        vy2offset = vy2offset * vpicHeight / 1800;
        
		String base64 = File2Base64.GetImageStr(sourceFile);//图片转base64码
        
        //请求参数写入下列map中
        HashMap<String,String> map = new HashMap<String,String>();
        //api_key是face++注册的api_key
        map.put("api_key", ApiKey.getApiKey());
        //api_secret是face++官网注册的secret_key
        map.put("api_secret", ApiKey.APISecret());

        map.put("image_base64", base64);
        
        try {
            byte[] bacd = PostSender.post(URL, map);
            
            JSONObject josonObject = new JSONObject(new String(bacd));
            
            JSONArray bodys = josonObject.getJSONArray("skeletons");
            // Only the first body is used; an empty skeletons array throws and the method returns
            // -1.
            josonObject = bodys.getJSONObject(0);
            int vrectx = getInt(josonObject.getJSONObject("body_rectangle").getString("left"));
            int vrectWidth = getInt(josonObject.getJSONObject("body_rectangle").getString("width"));
            int vrecty = getInt(josonObject.getJSONObject("body_rectangle").getString("top"));
            int vrectHeight = getInt(josonObject.getJSONObject("body_rectangle").getString("height"));
            
            // Missing landmarks fall back value by value, so one absent point does not fail the
            // crop.
            String vheadx;
            try {
            	vheadx = josonObject.getJSONObject("landmark").getJSONObject("head").getString("x");
            }
            catch(Exception e) {
            	vheadx = "0";
            }
            
            String vheady;
            try {
            	vheady = josonObject.getJSONObject("landmark").getJSONObject("head").getString("y");
            }
            catch(Exception e) {
            	vheady = "0";
            }
            
            String vleftshoulderx;
            try {
            	vleftshoulderx = josonObject.getJSONObject("landmark").getJSONObject("left_shoulder").getString("x");
            	// A left shoulder x of "0" counts as missing and becomes the rectangle's right
            	// edge, so the box reaches the body's full width on that side.
            	if ("0".equals(vleftshoulderx)) {
            		vleftshoulderx = String.valueOf(vrectWidth - 1);
            	}
            }
            catch(Exception e) {
            	vleftshoulderx = String.valueOf(vrectWidth - 1);
            }
            
            String vleftshouldery;
            try {
            	vleftshouldery = josonObject.getJSONObject("landmark").getJSONObject("left_shoulder").getString("y");
            	// A missing shoulder y becomes the rectangle's bottom row.
            	if ("0".equals(vleftshouldery)) {
            		vleftshouldery = String.valueOf(vrectHeight - 1);
            	}
            }
            catch(Exception e) {
            	vleftshouldery = String.valueOf(vrectHeight - 1);
            }
            
            
            String vrightshoulderx;
            try {
            	vrightshoulderx = josonObject.getJSONObject("landmark").getJSONObject("right_shoulder").getString("x");
            }
            catch(Exception e) {
            	// A missing right shoulder x stays 0, the rectangle's left edge.
            	vrightshoulderx = "0";
            }
            
            String vrightshouldery;
            try {
            	vrightshouldery = josonObject.getJSONObject("landmark").getJSONObject("right_shoulder").getString("y");
                if ("0".equals(vrightshouldery)) {
                	vrightshouldery = String.valueOf(vrectHeight - 1);
                }
            }
            catch(Exception e) {
            	vrightshouldery = String.valueOf(vrectHeight - 1);
            }
            
            int vnecky;
            try {
            	vnecky = getInt(josonObject.getJSONObject("landmark").getJSONObject("neck").getString("y"));
            	// 脖子坐标为0时视为缺失
            	if (vnecky == 0) {
            		vnecky = vpicHeight - 1; // 就从头顶到底部
            	}
            }
            catch(Exception e) {
            	vnecky = vpicHeight - 1; // 就从头顶到底部
            }
            
            vx1 = vrectx;
            // The left edge takes the smaller of head x and right shoulder x; head 120 and
            // shoulder 40 give vrectx + 40.
            if (getInt(vheadx) > getInt(vrightshoulderx)) {
            	vx1 = vrectx + getInt(vrightshoulderx);
            }
            else {
            	vx1 = vrectx + getInt(vheadx);
            }
            
            vy1 = vrecty + getInt(vheady);
            
            vx2 = vrectx + vrectWidth;
            // The right edge takes the larger of head x and left shoulder x.
            if (getInt(vheadx) < getInt(vleftshoulderx)) {
            	vx2 = vrectx + getInt(vleftshoulderx);
            }
            else {
            	vx2 = vrectx + getInt(vheadx);
            }
            
            // The bottom follows the lower shoulder, the larger y; vshouldery then holds that
            // shoulder's offset inside the rectangle, replacing its first value.
            vshouldery = vrecty + vrectHeight;
            if (getInt(vleftshouldery) > getInt(vrightshouldery)) {
            	vy2 = vrecty + getInt(vleftshouldery);
            	vshouldery = getInt(vleftshouldery);
            }
            else {
            	vy2 = vrecty + getInt(vrightshouldery);
            	vshouldery = getInt(vrightshouldery);
            }
            
            // If less of the rectangle remains below the shoulder than half the head-to-neck span,
            // the bottom moves down a third of that span: height 800, shoulder 700, head 100 and
            // neck 400 give 100 < 150, so vy2 grows by 100.
            if (vrectHeight - vshouldery < (vnecky - getInt(vheady)) / 2) {
            	vy2 += (vnecky - getInt(vheady)) / 3;
            }
            
            // Each edge moves outward by its offset and is clamped to 0 or to the last pixel
            // index, so vx2 990 plus 30 on a 1000-wide picture becomes 999.
            if (vx1 - vx1offset < 0) {
            	vx1 = 0;
            }
            else {
            	vx1 = vx1 - vx1offset;
            }
            
            if (vx2 + vx2offset > vpicWidth - 1) {
            	vx2 = vpicWidth - 1;
            }
            else {
            	vx2 = vx2 + vx2offset;
            }
            
            if (vy1 - vy1offset < 0) {
            	vy1 = 0;
            }
            else {
            	vy1 = vy1 - vy1offset;
            }
            
            if (vy2 + vy2offset > vpicHeight - 1) {
            	vy2 = vpicHeight - 1;
            }
            else {
            	vy2 = vy2 + vy2offset;
            }
            
	        // If the clamped right or bottom edge is not past the left or top, the width or height
	        // is not positive, getSubimage throws and the catch returns -1.
	        BufferedImage subImage = sourceImg.getSubimage(vx1, vy1, vx2 - vx1, vy2 - vy1);
	        File outputfile = new File(targetFile);
	        // Writes JPEG whatever the target file's extension.
	        ImageIO.write(subImage, "jpg", outputfile);
            
        }catch(Exception e) {
        	e.printStackTrace();
        	return -1;
        }
		
		return 0;
	}
	
	
    /**
     * 字符串转为非负整数，无法解析时返回0
     */
    public static int getInt(String vs)
    {
    	// Examples: "42" gives 42, "-5" gives 0, and "12.0" or null fail Integer.valueOf and give
    	// 0.
    	int vi;
    	try {
    		vi = Integer.valueOf(vs);
    	}
    	catch(Exception e)
    	{
    		vi = 0;
    	}
    	if (vi < 0) {
    		vi = 0;
    	}
        return vi;
    }
	
	/**
	 * Crops one fixed file into a sibling with a sub suffix.
	 */
	public static void main(String[] argus) throws Exception {
		findRect("D:\\WorkSpaces\\SScardPhoto\\案例照片1\\1543315886295435008.jpg",
				"D:\\WorkSpaces\\SScardPhoto\\案例照片1\\1543315886295435008sub.jpg");
	}
}
