// 替身（stand-in）：代替小米推送 SDK 的 com.xiaomi.mipush.sdk.MiPushClient，只含本项目用到的成员。
// 不联网：注册时在本机生成并保存一个 regId，经 com.xiaomi.mipush.RECEIVE_MESSAGE 广播交给应用的
// PushMessageReceiver；deliverMessage 供测试把一条推送消息交给接收器（暂停或注销后不再投递）。
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

/**
 * 小米推送客户端
 */
public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";

    static final String EXTRA_TYPE = "mipush_type";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final int TYPE_COMMAND = 1;
    static final int TYPE_PASS_THROUGH = 2;
    static final int TYPE_NOTIFICATION_ARRIVED = 3;
    static final int TYPE_NOTIFICATION_CLICKED = 4;

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_PAUSED = "paused";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null) {
            // In this stub the regId is a random dashless UUID kept in private preferences, and
            // the paused flag is reset only when a new one is made; Xiaomi's client gets the regId
            // from the Xiaomi push server.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REG_ID, regId).putBoolean(KEY_PAUSED, false).apply();
        }
        long result = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 70000001L : 0L;
        send(context, TYPE_COMMAND, new MiPushCommandMessage(COMMAND_REGISTER,
                Collections.singletonList(regId), result));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
    }

    public static void pausePush(Context context, String packageName) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
    }

    public static void resumePush(Context context, String packageName) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
    }

    /**
     * 替身不弹出系统通知，没有可清除的通知
     */
    public static void clearNotification(Context context) {
    }

    /**
     * 测试用：把一条推送消息投递给应用的接收器
     *
     * @param passThrough true 为透传消息，false 为通知消息到达
     * @return 是否已投递（未注册或已暂停时不投递）
     */
    public static boolean deliverMessage(Context context, String content, boolean passThrough) {
        SharedPreferences sp = prefs(context);
        if (sp.getString(KEY_REG_ID, null) == null || sp.getBoolean(KEY_PAUSED, false)) {
            return false;
        }
        send(context, passThrough ? TYPE_PASS_THROUGH : TYPE_NOTIFICATION_ARRIVED, new MiPushMessage(content));
        return true;
    }

    /**
     * 测试用：模拟用户点击了一条推送通知
     */
    public static void clickNotification(Context context, String content) {
        send(context, TYPE_NOTIFICATION_CLICKED, new MiPushMessage(content));
    }

    private static void send(Context context, int type, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
