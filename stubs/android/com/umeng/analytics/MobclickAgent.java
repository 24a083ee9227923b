// 替身（stand-in）：代替友盟统计 SDK 的 com.umeng.analytics.MobclickAgent，只含本项目用到的成员。
// 统计是远端服务：这里不联网，事件与错误只写到日志；在线参数没有服务器可取，取到的是空串，调用方用自己的默认值。
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * 友盟统计
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        // Always empty in this stub, and updateOnlineConfig does nothing; Umeng returns the value
        // last fetched from its server.
        return "";
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) {
        Log.e(TAG, "reportError " + error);
    }

    public static void reportError(Context context, Throwable e) {
        Log.e(TAG, "reportError", e);
    }
}
