/*
 * Starts and stops itself through static helpers. Each start command first checks login, then uses
 * AppPrefs.getWebSocketMode() to pick the update path. In every mode except
 * WEBSOCKET_MODE_ONLY_ROUND it calls PushUtils.userLogin(). It asks EcLite for an immediate update
 * in WEBSOCKET_MODE_ONLY_ROUND, or in WEBSOCKET_MODE_2 when PushStatus reports no connection.
 */
package com.melvenix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.push.PushStatus;
import com.melvenix.android.push.PushUtils;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

/**
 * 获取新消息的服务：按长连接模式（AppPrefs.getWebSocketMode）连接 WebSocket 或开始轮询
 * 0：仅轮询；1：仅WebSocket；2：WebSocket 已连接时用它，未连接时轮询
 */
public class GetUnreadService extends Service {

    public static void startService(Context context) {
        context.startService(new Intent(context, GetUnreadService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, GetUnreadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ECUtils.isLogin()) {
            // With no login the service stops and returns START_NOT_STICKY, so the system does not
            // recreate it.
            stopSelf();
            return START_NOT_STICKY;
        }
        int mode = AppPrefs.getWebSocketMode();
        if (mode != PushStatus.WEBSOCKET_MODE_ONLY_ROUND) {
            PushUtils.userLogin();
        }
        // For example, WEBSOCKET_MODE_2 with isConneted() false runs both userLogin above and an
        // update with delay 0; once connected, only userLogin runs.
        if (mode == PushStatus.WEBSOCKET_MODE_ONLY_ROUND
                || (mode == PushStatus.WEBSOCKET_MODE_2 && !PushStatus.isConneted())) {
            EcLite.delayNeedUpdate(0);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // check again.
        return START_STICKY;
    }
}
