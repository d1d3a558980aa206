package calvaRo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindBodyRect {
	/**
	 * Crops from above the head to below the neck, keeping a 358:441 width to height ratio where
	 * the picture is wide enough. Returns 0 on success and -1 if the request, parsing or crop
	 * fails, or if the file is no picture. I/O errors while reading the image propagate.
	 */
	public static int findRect(String sourceFile, String targetFile) throws Exception {
		
        String URL = "https://api-cn.faceplusplus.com/humanbodypp/v1/skeleton";
        int vtopy = 0;
        int vbottomy = 0;
        
        int	vy1offset = 150;
        int vy2offset = 150;
        
		// 获取图片宽度和高度
		File picture = new File(sourceFile);
		BufferedImage sourceImg = ImageIO.read(picture);
		if (sourceImg == null) return -1;
        int vpicWidth = sourceImg.getWidth();
        int vpicHeight = sourceImg.getHeight();
        
        // 以高度1800为基准，按比例运算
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
            // Only the first detected body is used. An empty list throws and gives -1.
            josonObject = bodys.getJSONObject(0);
            
            // Landmark coordinates are relative to body_rectangle, so they are added to its left
            // and top.
            int vrectx = josonObject.getJSONObject("body_rectangle").getInt("left");
            int vrecty = josonObject.getJSONObject("body_rectangle").getInt("top");

            int vheadx;
            try {
            	vheadx = josonObject.getJSONObject("landmark").getJSONObject("head").getInt("x");
            }
            catch(Exception e) {
            	vheadx = 0;
            }
            
            int vheady;
            try {
            	vheady = josonObject.getJSONObject("landmark").getJSONObject("head").getInt("y");
            }
            catch(Exception e) {
            	vheady = 0;
            }
            
            int vnecky;
            try {
            	vnecky = josonObject.getJSONObject("landmark").getJSONObject("neck").getInt("y");
            	// 脖子坐标为0时视为缺失
            	if (vnecky == 0) {
            		// This fallback puts the bottom past the picture in nearly every case, so it
            		// is clamped to the picture height below.
            		vnecky = vpicHeight - 1; // 就从头顶到底部
            	}
            }
            catch(Exception e) {
            	vnecky = vpicHeight - 1; // 就从头顶到底部
            }
            
            if (vrecty + vheady < vy1offset) {
            	vtopy = 0;
            }
            else {
            	vtopy = vrecty + vheady - vy1offset;
            }
            
            if (vrecty + vnecky + vy2offset > vpicHeight) {
            	vbottomy = vpicHeight;
            }
            else {
            	vbottomy = vrecty + vnecky + vy2offset;
            }
            
            // 上面、下面、比例已经确定，如果图宽度不够了，
            // 因为宽度不被压缩，所以要截取图的中间宽度部分
            int vsubheight = vbottomy - vtopy;
            BufferedImage subImage = null;
            // If the picture is narrower than the ratio needs, the full width is kept. For
            // example, a crop 882 tall needs 716 wide.
            if (Float.valueOf(vpicWidth) < Float.valueOf(vsubheight) * 358 / 441) {
            	subImage = sourceImg.getSubimage(0, vtopy, vpicWidth, vsubheight);
            }
            else {
            	// Centres the crop on the head x. The integer division runs before the Float wrap:
            	// 882 gives a half width of 358. A window past either edge makes getSubimage
            	// throw, so it is first shifted back inside.
            	int vx = vrectx + vheadx - Float.valueOf(vsubheight * 358 / 441 / 2).intValue();
            	int vwidth = Float.valueOf(vsubheight * 358 / 441).intValue();
            	vx = Math.max(0, Math.min(vx, vpicWidth - vwidth));
            	subImage = sourceImg.getSubimage(vx, vtopy, vwidth, vsubheight);
            }
	        File outputfile = new File(targetFile);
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
	
	public static void main(String[] argus) throws Exception {
		findRect("D:\\WorkSpaces\\SScardPhoto\\案例照片1\\1542112691813356555.jpg",
				"D:\\WorkSpaces\\SScardPhoto\\案例照片1\\tmp\\1542112691813356555sub.jpg");
	}
}
