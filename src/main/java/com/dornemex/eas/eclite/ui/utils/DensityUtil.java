/*
 * Converts between dp and pixel sizes using the display density, decodes Base64 text into a
 * Bitmap, flips and rotates bitmaps, and turns second counts and past timestamps into short
 * Chinese labels. Every method is static and stands alone, with no shared state and no required
 * call order.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values, e.g.
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse, e.g. 5px at density 1.5 gives 3.33 + 0.5, which truncates
        // to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    public static Bitmap decodeBitmapFromBase64(String photoBase64Value) {
        Bitmap pictureWebdata = null;
        // Null or whitespace-only input skips decoding and returns null.
        if (photoBase64Value != null && photoBase64Value.trim().length() != 0) {
            try {
                // Base64 is not imported, so it resolves to a class in this package. Any decode
                // failure is caught and printed, leaving the result null.
                byte[] imgIcon = Base64.decode(photoBase64Value);
                pictureWebdata = BitmapFactory.decodeByteArray(imgIcon, 0, imgIcon.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pictureWebdata;
    }

    public static Bitmap gerZoomRotateBitmap(Bitmap bmpOrg, int rotateDegree) {
        int width = bmpOrg.getWidth();
        int height = bmpOrg.getHeight();
        Matrix matrix = new Matrix();
        // Scaling by -1 on both axes equals a 180 degree turn, so the net effect is a rotation by
        // rotateDegree + 180.
        matrix.postScale(-1, -1); // 水平和垂直同时翻转
        matrix.postRotate(rotateDegree);
        Bitmap resizeBitmap = Bitmap.createBitmap(bmpOrg, 0, 0, width, height, matrix, true);
        return resizeBitmap;
    }

    /**
     * Splits a second count into hours, minutes and seconds and drops zero parts, e.g. 3725 gives
     * temp 125, h 1, d 2, s 5, so "1时2分5秒". An input of 3600 gives "1时", and 0 gives "".
     */
    public static String cal(long second) {
        long h = 0;
        long d = 0;
        long s = 0;
        long temp = second % 3600;
        if (second >= 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }

        String strout = "";
        if (h > 0) {
            strout = h + "时";
        }
        if (d > 0) {
            strout +=  d + "分";
        }
        if (s > 0) {
            strout += s + "秒";
        }

        return strout;
    }

    public static String Time2String(long callTime){
        String strout = "";
        long newTime = new Date().getTime();
        // Elapsed whole minutes since callTime. For example, 90 gives "1小时前", 1500 (25 hours)
        // gives "昨天", 4 days gives "4天前", and 7 days or more shows the call's month and day.
        long duration = (newTime-callTime)/1000/60;
        if(duration < 60){
            strout = duration+"分钟前";
        }else if(duration >= 60 && duration < 24*60){
            strout = duration/60+"小时前";
        }else if(duration >= 24*60 && duration < 2*24*60){
            strout = "昨天";
        }else if(duration >= 2*24*60 && duration < 3*24*60){
            strout = "前天";
        }else if(duration >= 7*24*60){
            SimpleDateFormat sdf  =   new  SimpleDateFormat( "M月dd日" );
            strout = sdf.format(new Date(callTime));
        }else{
            strout = duration/(24*60)+"天前";
        }
        return strout;
    }
}
