/*
 * Drives the keepalive. The ping action and system clock, date and timezone changes each send a
 * ping. The pong action, which its log describes as a pong not arriving in time, logs the user out
 * and back in to rebuild the connection.
 */
package com.melvenix.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PingReceiver extends BroadcastReceiver {

    public static final String ACTION_PING_DELAY = "com.melvenix.android.push.action.ping";
    public static final String ACTION_PONG_DELAY = "com.melvenix.android.push.action.pong";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action is ignored.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(ACTION_PING_DELAY)) {
                PushUtils.logcat("PingReceiver cmd ping" );
                PushUtils.sendCmdPing();
            } else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED )) {
                PushUtils.logcat("PingReceiver ACTION_TIME_CHANGED" );
                PushUtils.sendCmdPing();
            } else if (intent.getAction().equals(Intent.ACTION_DATE_CHANGED )) {
                PushUtils.logcat("PingReceiver ACTION_DATE_CHANGED" );
                PushUtils.sendCmdPing();
            } else if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED )) {
                PushUtils.logcat("PingReceiver ACTION_TIMEZONE_CHANGED" );
                PushUtils.sendCmdPing();
            } else if (intent.getAction().equals(ACTION_PONG_DELAY)) {                    
                PushUtils.logcat("PingReceiver cmd pong 超时未收到pong，重登录" );
                PushUtils.logcat("pong timeout" );            
                // Logout runs before login, one after the other on this receiver call.
                PushUtils.userLogOut();
                PushUtils.userLogin();
            }
            
        }
    }

}
