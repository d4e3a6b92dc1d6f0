/*
 * Static helpers for offer display: recognising store links, adding and subtracting doubles at
 * their decimal values, loading an image into a view through Universal Image Loader, and checking
 * that a file holds a decodable image.
 */
package com.fennora.sdk.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.sen.SenSdkCore;

import java.io.File;
import java.math.BigDecimal;

public class ImageUtils {

    /**
     * Matches by prefix only and is case-sensitive; a null url throws NullPointerException.
     */
    public static boolean isMarketUrl(String url){
        return url.startsWith("market://")||url.startsWith("https://play.google.com")||url.startsWith("intent://");
    }

    /**
     * Going through Double.toString uses each value's shortest decimal form, so 0.1 and 0.2 give
     * 0.3 rather than 0.30000000000000004.
     */
    public static double add2(double v1,double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    public static double subtract2(double v1,double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    public static int compare(double v1,double v2) {
        return Double.compare(v1, v2);
    }

    public static void loadImage(Context context, String path, ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            boolean inited = ImageLoader.getInstance().isInited();
            SenLogger.d("imageLoader","imageLoader is inited  "+inited);
            // Initialises the loader on first use, so callers need not set it up before loading.
            if (!inited) {
                SenSdkCore.getInstance().initImageLoader(context);
            }
            ImageLoader.getInstance().displayImage(path, imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片文件是否存在且可解码
     */
    public static boolean isValidImage(String filePath){
        if(filePath == null || TextUtils.isEmpty(filePath)){
            return false;
        }

        File f = new File(filePath);
        if (!f.exists()){
            return false;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只读取图片尺寸

        BitmapFactory.decodeFile(filePath , options);
        // outWidth and outHeight stay -1 when the bounds decode fails, which marks a missing or
        // non-image file as invalid.
        if(options.mCancel || options.outWidth == -1 || options.outHeight == -1){
            return false;
        }
        return true;
    }
}
