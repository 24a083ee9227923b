// 替身（stand-in）：代替华为推送 SDK 的广播接收器基类 com.huawei.android.pushagent.api.PushEventReceiver。
// 与原 SDK 一样，子类需在 AndroidManifest 里以 action com.huawei.android.push.intent.REGISTRATION 和
// com.huawei.android.push.intent.RECEIVE 注册；PushManager 发来的广播在这里分发到 onToken / onPushMsg。
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 华为推送事件接收器
 */
public abstract class PushEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (PushManager.ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(PushManager.EXTRA_TOKEN), extras);
        } else if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            onPushMsg(context, extras.getByteArray(PushManager.EXTRA_MSG), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }
}
