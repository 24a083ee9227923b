// 替身（stand-in）：代替友盟自动更新 SDK 的 com.umeng.update.UmengUpdateAgent，只含本项目用到的成员。
// 检查更新要访问友盟服务器：这里不联网，update 只记日志，不会提示新版本。
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * 友盟自动更新
 */
public class UmengUpdateAgent {

    private static boolean sUpdateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        sUpdateOnlyWifi = updateOnlyWifi;
    }

    public static void update(Context context) {
        // Only logs in this stub; Umeng's update asks its server for a newer version.
        Log.d("UmengUpdateAgent", "update check skipped (stand-in, onlyWifi=" + sUpdateOnlyWifi + ")");
    }
}
