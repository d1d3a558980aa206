/*
 * Sends a local image, base64-encoded with the key and secret, by POST to a remote beautify
 * endpoint and parses the JSON reply. It then overwrites the same file with the decoded image from
 * the reply's result field. A reply without a result becomes an exception carrying the service's
 * error_message.
 */
package calvaRo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import java.util.Base64;

public class beautyPhoto {
    /**
     * 人像美白
     * */
    public static void BeautyPhoto(String sourceFile) throws Exception{
        // API网址
        String url = "https://api-cn.faceplusplus.com/facepp/v1/beautify";

        // 创建参数列表: 身份认证key/secret, 彩色输出, base64图片数据, 美白与磨皮强度
        String base64 = File2Base64.GetImageStr(sourceFile);
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("api_key", ApiKey.getApiKey());
        parameter.put("api_secret", ApiKey.APISecret());
        parameter.put("return_grayscale", "0");
        parameter.put("image_base64", base64);
        // Whitening and smoothing strengths both go as the string 80, since the parameter map
        // holds only strings.
        parameter.put("whitening", "80");
        parameter.put("smoothing","80");

        // 发送post请求, 得到结果
        byte[] bacd = PostSender.post(url, parameter);

        // 解析结果, 没有result时以error_message抛出异常
        JSONObject result = new JSONObject(new String(bacd));
        String oresult;
        // org.json's getString throws when the key is absent, so a missing result falls through to
        // the error path. That path's own getString throws too if error_message is also absent.
        try {
            oresult = result.getString("result");
        }
        catch(Exception e) {
            String err = result.getString("error_message");
            throw new  Exception(err);
        }

        // 将美白的图片覆盖写回原文件
        GenerateImage(oresult, sourceFile);
    }

    /**
     * 从base64写出图片到本地文件
     * */
    public static boolean GenerateImage(String imgStr, String savepath) throws IOException {    //对字节数组字符串进行Base64解码并生成图片
        if (imgStr == null) //图像数据为空
            return false;
        // The MIME decoder skips line breaks and other non-base64 characters, so wrapped base64
        // still decodes.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        //Base64解码
        byte[] b = decoder.decode(imgStr);
        for(int i=0;i<b.length;++i) {
            if(b[i]<0) {//调整异常数据
                b[i]+=256;
            }
        }
        //写出图片文件
        OutputStream out = new FileOutputStream(savepath);
        out.write(b);
        out.flush();
        out.close();
        return true;
    }
}
