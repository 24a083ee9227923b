// 替身（stand-in）：代替小米推送 SDK 的广播接收器基类 com.xiaomi.mipush.sdk.PushMessageReceiver。
// 与原 SDK 一样，子类需在 AndroidManifest 里以 action com.xiaomi.mipush.RECEIVE_MESSAGE 注册；
// MiPushClient 把注册结果和消息以该广播发给本应用，这里再分发到各回调。
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 小米推送消息接收器
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(MiPushClient.EXTRA_TYPE, -1);
        switch (type) {
            case MiPushClient.TYPE_COMMAND:
                onReceiveRegisterResult(context,
                        (MiPushCommandMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            case MiPushClient.TYPE_PASS_THROUGH:
                onReceivePassThroughMessage(context,
                        (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            case MiPushClient.TYPE_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(context,
                        (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            case MiPushClient.TYPE_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(context,
                        (MiPushMessage) intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE));
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
