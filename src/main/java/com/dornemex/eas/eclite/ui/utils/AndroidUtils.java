/*
 * Static helpers for strings, toasts, intents, package checks, screen metrics, device information
 * and bitmaps. Most of them read one application Context stored by regAppContext, so s(int), the
 * toasts and every Screen, System and Image method except bitmap2bytes, bytes2bitmap, decodeFile,
 * scaleImageKeepRatio and toRoundCorner throw NullPointerException if called before registration.
 * The overloads that take a Context, startBrowser and isAppInstalledByPkg do not depend on it.
 * Inside AndroidUtils the nested class System shadows java.lang.System, so the standard class must
 * be fully qualified there.
 */
package com.dornemex.eas.eclite.ui.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 应用上下文、屏幕、系统信息与图片的常用操作
 */
public class AndroidUtils {

    private static Context appContext;

    /** 应用启动时注册全局上下文 */
    public static void regAppContext(Context context) {
        // Stores the application context rather than the passed one, so the static field does not
        // keep an Activity alive.
        appContext = context.getApplicationContext();
    }

    public static Context appCtx() {
        return appContext;
    }

    public static String s(int resId) {
        return appContext.getString(resId);
    }

    public static String s(Context context, int resId) {
        return context.getString(resId);
    }

    public static void toastShort(String msg) {
        // Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }

    /** 用系统浏览器打开网址 */
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as appCtx(), start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL, the failure is only logged and the caller gets no
            // signal.
            LogUtil.e("AndroidUtils", "no browser for " + url, e);
        }
    }

    public static boolean isAppInstalledByPkg(Context context, String pkg) {
        try {
            // Any package lookup that throws NameNotFoundException counts as not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 屏幕相关 */
    public static class Screen {

        public static int dp2pix(float dp) {
            // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
            // 15.5 and then 15, and 3dp gives 4.5 + 0.5 = 5.
            return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }

    /** 系统与设备信息 */
    public static class System {

        /** 设备标识：ANDROID_ID，取不到时用机型与序列号拼成 */
        public static String genDeviceID() {
            String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When StringUtils.isStickBlank rejects ANDROID_ID, the id becomes an MD5 of the
            // manufacturer, model and build fingerprint.
            if (StringUtils.isStickBlank(id)) {
                id = MD5.toMD5(Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT);
            }
            return id;
        }

        public static String getDeviceModel() {
            return Build.MODEL;
        }

        public static String getVersionName() {
            try {
                PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Returns "" rather than null if the app's own package cannot be found.
                return "";
            }
        }

        public static boolean isNetworkAvailable() {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and no active network both give false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /** 图片相关 */
    public static class Image {

        public static byte[] bitmap2bytes(Bitmap bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }

        public static Bitmap bytes2bitmap(byte[] data) {
            // Null or empty input returns null without attempting a decode.
            if (data == null || data.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        public static Bitmap decodeFile(File file) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        public static Bitmap getBitmapFromResourceDrawable(int resId) {
            return BitmapFactory.decodeResource(appContext.getResources(), resId);
        }

        /** 按比例缩放到不超过 width x height */
        public static Bitmap scaleImageKeepRatio(Bitmap photo, int width, int height) {
            if (photo == null) {
                return null;
            }
            // The smaller ratio makes both sides fit. For example, 400x200 into 100x100 gives
            // min(0.25, 0.5) = 0.25 and a 100x50 result, while a 50x50 photo would be scaled up by
            // 2.
            float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
            // The floor of 1 keeps a very thin image from scaling to zero, which
            // createScaledBitmap rejects.
            int w = Math.max(1, (int) (photo.getWidth() * scale));
            int h = Math.max(1, (int) (photo.getHeight() * scale));
            return Bitmap.createScaledBitmap(photo, w, h, true);
        }

        /** 圆角图片 */
        public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
            // ARGB_8888 has an alpha channel, so the cut corners can be transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
            // After the black rounded rectangle is drawn as a mask, SRC_IN keeps the source pixels
            // only where that mask is opaque, which cuts the corners away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        }
    }
}
