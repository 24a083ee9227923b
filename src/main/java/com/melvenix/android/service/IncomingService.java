/*
 * Keeps an IncomingTelReceiver registered for phone-state broadcasts while the service lives. The
 * receiver is registered once in onCreate and removed in onDestroy. Each start command re-reads
 * UserPrefs.isShowCallTip() and stops the service when the tip is off.
 */
package com.melvenix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.melvenix.android.data.prefs.UserPrefs;

/**
 * 来电提醒服务：运行期间监听来电状态，交给 IncomingTelReceiver 显示来电人信息
 */
public class IncomingService extends Service {

    private IncomingTelReceiver mReceiver;

    public static void startService(Context context) {
        context.startService(new Intent(context, IncomingService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, IncomingService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiver = new IncomingTelReceiver();
        // Registered once per service instance, not per start command, and paired with the
        // unregister in onDestroy.
        registerReceiver(mReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 关闭了来电提醒则不再监听
        if (!UserPrefs.isShowCallTip()) {
            // stopSelf leads to onDestroy, which unregisters the receiver registered in onCreate.
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
