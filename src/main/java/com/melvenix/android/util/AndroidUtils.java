/*
 * Static helpers built on the application context: resource strings, package version, free
 * internal storage, a User-Agent string, the active network's state and type, and screen size. A
 * failed package lookup gives "" or 0 instead of throwing, so the User-Agent is always built.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 应用上下文、屏幕、版本与网络信息
 */
public class AndroidUtils {

    public static Context appCtx() {
        // Delegates to the like-named utility class imported by full name; every helper here that
        // has no context argument goes through it.
        return com.dornemex.eas.eclite.ui.utils.AndroidUtils.appCtx();
    }

    public static String s(int resId, Object... formatArgs) {
        // 没有参数时原样返回（调用者自己再 format，如 DateUtils 的日期格式）
        return formatArgs.length == 0 ? appCtx().getString(resId) : appCtx().getString(resId, formatArgs);
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Empty string when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Zero when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return appCtx().getPackageManager().getPackageInfo(appCtx().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 内部存储剩余空间（字节） */
    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Example: 250,000 free blocks of 4,096 bytes give 1,024,000,000 bytes; both factors are
        // long, so large volumes do not overflow.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** 请求头里的 User-Agent：应用名/版本 (Android 系统版本; 机型) */
    public static String getUserAgent() {
        return "Melvenix/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Needs a connected network whose type is WiFi; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 当前网络类型：WIFI、2G、3G、4G，无网络时为空串 */
    public static String checkNetType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Only LTE maps to 4G; every other mobile subtype, unknown ones included, falls through to
        // 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 屏幕相关 */
    public static class Screen {

        public static int dp2pix(float dp) {
            // Example: 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px; adding a half rounds rather
            // than truncates.
            return (int) (dp * appCtx().getResources().getDisplayMetrics().density + 0.5f);
        }

        /** 屏幕宽、高（像素） */
        public static int[] getDisplay() {
            DisplayMetrics dm = appCtx().getResources().getDisplayMetrics();
            // Element 0 is width, element 1 height, for the current orientation.
            return new int[]{dm.widthPixels, dm.heightPixels};
        }
    }
}
