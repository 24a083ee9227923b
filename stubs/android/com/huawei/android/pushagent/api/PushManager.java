// 替身（stand-in）：代替华为推送 SDK 的 com.huawei.android.pushagent.api.PushManager，只含本项目用到的成员。
// 不联网：requestToken 在本机生成并保存一个 token，经 REGISTRATION 广播交给应用的 PushEventReceiver；
// deliverMessage 供测试把一条推送消息交给接收器（注销后不再投递）。
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 华为推送管理
 */
public class PushManager {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";

    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MSG = "msg_data";
    private static final String EXTRA_BELONG_ID = "belongId";

    private static final String PREFS = "hwpush_stand_in";
    private static final String KEY_TOKEN = "token";

    public static void requestToken(Context context) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString(KEY_TOKEN, null);
        if (token == null) {
            // In this stub the token is a random dashless UUID kept in private preferences and
            // reused until deregistered; Huawei's PushManager gets it from the Huawei push
            // service.
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_BELONG_ID, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void deregisterToken(Context context, String token) {
        SharedPreferences sp = prefs(context);
        if (token != null && token.equals(sp.getString(KEY_TOKEN, null))) {
            sp.edit().remove(KEY_TOKEN).apply();
        }
    }

    /**
     * 测试用：把一条推送消息投递给应用的接收器
     *
     * @return 是否已投递（没有有效 token 时不投递）
     */
    public static boolean deliverMessage(Context context, byte[] msg) {
        if (prefs(context).getString(KEY_TOKEN, null) == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MSG, msg);
        context.sendBroadcast(intent);
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
