/*
 * Crops an image file to a 358:441 width-to-height ratio and writes it back over the same path as
 * JPEG. Wider images keep their full height with a horizontally centred strip. Other images keep
 * their full width and are cut from the top.
 */
package calvaRo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class photoScaler {
    public static void Scaler(String sourceImg) throws Exception{
        /*按 宽:高 = 358:441 裁剪并覆盖原文件*/
        /*过宽时取水平居中区域, 否则从顶部截取*/

        File sourceFile = new File(sourceImg);
        BufferedImage oImg = ImageIO.read(sourceFile);

        float imgW = oImg.getWidth();
        float imgH = oImg.getHeight();

        BufferedImage cutImg = null;
        float rate1 = imgW / imgH;
        double rate2 = (double) 358/441;
        if (rate1 > rate2) {
            int w1, w2, w3;
            // For a 1000x882 image, rate1 is about 1.134, above about 0.812. The crop width is
            // 882*358/441=716 and the left offset is (1000-716)/2=142.
            w1 = Float.valueOf((imgW - (imgH * 358 / 441)) / 2).intValue();
            if (w1 < 0) {
                w1 = 0;
            }
            w2 = Float.valueOf(imgH * 358 / 441).intValue();
            if (w2 > imgW) {
                w2 = Float.valueOf(imgW).intValue();
            }
            w3 = Float.valueOf(imgH).intValue();
            cutImg = oImg.getSubimage(w1, 0, w2, w3);
        } else {
            int w1, w2;
            // For a 358x600 image, the height is 358*441/358=441, so the crop is (0,0,358,441).
            float f1 = Float.valueOf(imgW) * 441 / 358;
            w1 = Float.valueOf(f1).intValue();
            if (w1 > imgH) {
                w1 = Float.valueOf(imgH).intValue();
            }
            w2 = Float.valueOf(imgW).intValue();
            cutImg = oImg.getSubimage(0, 0, w2, w1);
        }

        File out = new File(sourceImg);
        // Output is always written as jpg, whatever the source file's format or extension.
        ImageIO.write(cutImg, "jpg", out);
    }

}
