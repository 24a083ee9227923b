// 替身（stand-in）：代替小米推送 SDK 的常驻服务 com.xiaomi.push.service.XMPushService。
// 原服务与小米推送服务器保持长连接；这里不联网，服务只是存在，可以被启动和停止。
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 小米推送服务
 */
public class XMPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
