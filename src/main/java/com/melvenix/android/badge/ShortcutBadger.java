/*
 * Sets the number on the app icon's badge by sending a launcher-specific broadcast. count finds
 * the app's launcher activity and asks the package manager which package handles the home screen.
 * It then builds one of three broadcast formats: two are tied to specific launcher packages and a
 * generic one covers the rest. Each call sends one broadcast.
 */
package com.melvenix.android.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * 桌面图标角标：按当前使用的桌面（Launcher）发送对应的角标广播
 * 说明：小米桌面的角标由 AddIconBadge 处理
 */
public class ShortcutBadger {

    /**
     * Compared with the resolved home package to choose a broadcast format.
     */
    private static final String LAUNCHER_SONY = "com.sonyericsson.home";
    private static final String LAUNCHER_HTC = "com.htc.launcher";

    private final Context mContext;

    private ShortcutBadger(Context context) {
        mContext = context;
    }

    /**
     * Each call makes a new instance bound to the given context; nothing is cached.
     */
    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    /**
     * 设置角标数字，0 为清除角标
     */
    public void count(int badgeCount) {
        String packageName = mContext.getPackageName();
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        // Without a launcher activity there is no class name to badge, so nothing is sent.
        if (launchIntent == null) {
            return;
        }
        ComponentName component = launchIntent.getComponent();
        String className = component.getClassName();

        Intent intent;
        // A null launcher, or any package that matches neither constant, falls through to the
        // generic broadcast.
        String launcher = getLauncherPackageName();
        if (LAUNCHER_SONY.equals(launcher)) {
            intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
            // For a count of 0 or less the show flag is false. Here the number is sent as text,
            // while the other two formats send it as an int.
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
        } else if (LAUNCHER_HTC.equals(launcher)) {
            intent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            intent.putExtra("packagename", packageName);
            intent.putExtra("count", badgeCount);
        } else {
            // 三星、LG 等桌面使用的通用广播
            intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", packageName);
            intent.putExtra("badge_count_class_name", className);
        }
        mContext.sendBroadcast(intent);
    }

    private String getLauncherPackageName() {
        // Resolves the activity for the HOME intent with no flags and returns its package, or null
        // if nothing resolves.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        return resolveInfo.activityInfo.packageName;
    }
}
