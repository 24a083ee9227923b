/*
 * Device helpers: network checks delegated to AndroidUtils, system version and maker, cursor
 * placement, a search of installed apps, multi-click detection and recursive directory deletion.
 * Only the multi-click detector keeps state, in static fields shared by every view and caller,
 * guarded by synchronization.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.List;

/**
 * 设备相关：网络、系统版本、已装应用、连击检测等
 */
public class DeviceTool {

    private static int sClickViewId;
    private static int sClickCount;
    private static long sFirstClickTime;

    public static boolean isNetworkConnected(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }

    /** 网络类型：WIFI、2G、3G、4G，无网络时为“无网络” */
    public static String getNetWorkType(Context context) {
        String type = AndroidUtils.checkNetType(context);
        // Turns the empty no-connection result into a readable label.
        return type.length() == 0 ? "无网络" : type;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** 光标移到末尾 */
    public static void setEditTextIndex(EditText editText) {
        // The text length is the position just after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 在已安装的应用里找包名含 pkgPart、界面类名含 classPart 的界面，返回 {包名, 类名}，找不到返回 null
     */
    public static String[] getPkgNameByParkStr(Context context, String pkgPart, String classPart) {
        // Without GET_ACTIVITIES the activities field stays null and no package would match.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (PackageInfo pkg : packages) {
            if (pkg.packageName == null || !pkg.packageName.contains(pkgPart) || pkg.activities == null) {
                continue;
            }
            for (ActivityInfo activity : pkg.activities) {
                // Both tests are case-sensitive substring matches; the first hit in the package
                // list's order wins.
                if (activity.name != null && activity.name.contains(classPart)) {
                    return new String[]{pkg.packageName, activity.name};
                }
            }
        }
        return null;
    }

    /** 在 duration 毫秒内连续点了 count 次同一控件时返回 true */
    public static synchronized boolean isOnViewClickCount(View view, int count, long duration) {
        long now = System.currentTimeMillis();
        // Example with count 3 and duration 1000: clicks at 0, 400 and 800 ms on one view return
        // false, false, true; a click on another view, or more than 1000 ms after the first,
        // restarts counting from that click.
        if (view.getId() != sClickViewId || now - sFirstClickTime > duration) {
            sClickViewId = view.getId();
            sFirstClickTime = now;
            sClickCount = 0;
        }
        sClickCount++;
        if (sClickCount >= count) {
            sClickCount = 0;
            // Zeroing the start time makes the next click open a new window.
            sFirstClickTime = 0;
            return true;
        }
        return false;
    }

    /** 删除目录及其中所有文件 */
    public static void delDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children go first, depth-first, so each directory is emptied before its own
                // delete; delete results are not checked.
                if (f.isDirectory()) {
                    delDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
