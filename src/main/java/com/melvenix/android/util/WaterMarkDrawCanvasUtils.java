/*
 * Draws a tiled, slanted text watermark that alternates a company string and a user-name string
 * across the canvas. Helpers build the watermark paint, measure a view's natural height and build
 * a short label from the current user's phone or email. The caller supplies the paint, usually
 * from initWaterMarkPain, and a reusable Path. DrawWaterMark lays each tile's text along a fresh
 * slanted line in that path and resets the path after each tile.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

public class WaterMarkDrawCanvasUtils {

    /***
     * 水印
     */

    public static void DrawWaterMark(Context activity, Canvas canvas, Paint paint, Path path, String waterMarkCompany, String waterMarkUserName,
                                     int windowWidth, int startHeight) {
        // The 10 px shift happens before save, so the final restore does not undo it and it stays
        // on the canvas.
        canvas.translate(10, 0);
        canvas.save();
        // 图片倾斜度
        int angle = 20;
        // 旋转坐标系 水印倾斜20度
        double cosa = Math.toRadians(angle);
        // Slope of the 20 degree line, about 0.364. On a 1080 px wide window each tile is 360 px
        // across and its line rises about 131 px.
        float height = (float) (Math.tan(cosa));

        float width_page = (float) windowWidth / 3;

        float height_page = height * width_page;

        // 被顶部区域遮住、不需要绘制的水印行数
        int num = 0;
        if (startHeight > 0) {
            // Rows are 90 dp apart. At density 3 a row is 270 px, so a startHeight of 700 gives
            // num 2 and the first two rows are skipped.
            num = startHeight / Utils.dip2px(activity, 90);
        }
        // 画3*12块水印
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 12; j++) {
                // 水印画出画板最右边
                path.moveTo(i * width_page + 0, height_page + j * Utils.dip2px(activity, 90) - 50);
                path.lineTo(width_page + i * width_page + 500, j * Utils.dip2px(activity, 90) - 50);

                // 指定画开始的地方
                if (j >= num) {
                    // Company and user name alternate like a checkerboard: even columns draw the
                    // company on even rows, and odd columns draw it on odd rows. A blank value is
                    // drawn as an empty string.
                    if (i % 2 == 0) {
                        if (j % 2 == 0) {
                            canvas.drawTextOnPath(StringUtils.isBlank(waterMarkCompany) ? "" : waterMarkCompany,
                                    path, 2, 20, paint);
                        } else {
                            canvas.drawTextOnPath(
                                    StringUtils.isBlank(waterMarkUserName) ? "" : waterMarkUserName, path, 2, 20,
                                    paint);
                        }
                    } else {
                        if (j % 2 == 0) {
                            canvas.drawTextOnPath(
                                    StringUtils.isBlank(waterMarkUserName) ? "" : waterMarkUserName, path, 2, 20,
                                    paint);
                        } else {
                            canvas.drawTextOnPath(StringUtils.isBlank(waterMarkCompany) ? "" : waterMarkCompany,
                                    path, 2, 20, paint);
                        }
                    }
                }
                // The path is reset for every tile, skipped ones included, so the next moveTo
                // starts a single new line.
                path.reset();
            }
        }
        canvas.restore();
    }

    public static void DrawWaterMark(Context activity, Canvas canvas, Paint paint, Path path, String waterMarkCompany, String waterMarkUserName,
                                     int windowWidth, int startHeight, boolean isFromChatActivity) {
        // The whole canvas is filled with the background color before the watermark, covering
        // anything drawn there earlier.
        canvas.drawColor(activity.getResources().getColor(R.color.backgroud_1));
        DrawWaterMark(activity, canvas, paint, path, waterMarkCompany, waterMarkUserName, windowWidth, startHeight);

    }

    /**
     * 解决getHeight 为0的问题
     */
    public static int getListViewHeaderHeight(View pView) {
        // UNSPECIFIED specs with size 0 let the view report its natural height even before layout
        // has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        pView.measure(w, h);
        return pView.getMeasuredHeight();
    }

    /**
     * With a blank title, returns the phone or else the email's local part. Otherwise it keeps at
     * most the title's first 4 characters and appends the phone's last 4 characters or else the
     * email's local part; for example, "Engineering" with a phone ending 5678 gives "Engi5678".
     * Returns "" when neither phone nor email is set.
     */
    public static String subPhoneOrEmail(String title) {
        String phone = Me.get().defaultPhone;
        String email = Me.get().email;
        String result = "";

        if (StringUtils.isStickBlank(title)) {
            if (!StringUtils.isStickBlank(phone)) {
                result = phone;
            } else if (!StringUtils.isStickBlank(email)) {
                result = getEmailfront(email);
            }
        } else {
            if (title.length() > 4) {
                title = title.substring(0, 4);
            }
            if (!StringUtils.isStickBlank(phone)) {
                result = title + phone.substring(phone.length() - 4, phone.length());
            } else if (!StringUtils.isStickBlank(email)) {
                result = title + getEmailfront(email);
            }
        }

        return result;
    }

    private static String getEmailfront(String email) {
        String resultStr = "";
        if (!StringUtils.isStickBlank(email)) {
            int flag = email.indexOf('@');
            if (flag > 0) {
                resultStr = email.substring(0, flag);
            } else {
                resultStr = email;
            }
        }
        return resultStr;
    }

    public static Paint initWaterMarkPain(Context context){
        Paint paint = new Paint();
        // 设置画笔宽度
        paint.setStrokeWidth(1);
        paint.setTextSize(Utils.dip2px(context, 15));
        // An alpha of 0x10 gives black at about 6% opacity (16 of 255).
        paint.setColor(Color.parseColor("#10000000"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
