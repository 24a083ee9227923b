/*
 * Reconnects on demand: the delayed-connect action and system time, date and timezone changes each
 * call PushUtils.userLogin, and other actions are ignored.
 */
package com.melvenix.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushDelayReceiver extends BroadcastReceiver {

    public static final String ACTION_CONNET_DELAY = "com.melvenix.android.push.action.connet_delay";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // equals is called on the constant, so an intent with a null action falls through
            // every branch.
            if (ACTION_CONNET_DELAY.equals(intent.getAction())) {
                PushUtils.logcat("PushDelayReceiver 重启 PushConnetService" );
                PushUtils.userLogin();
            } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                PushUtils.logcat("PushDelayReceiver ACTION_TIME_CHANGED" );
                PushUtils.userLogin();
            } else if (Intent.ACTION_DATE_CHANGED .equals(intent.getAction())) {
                PushUtils.logcat("PushDelayReceiver ACTION_DATE_CHANGED" );
                PushUtils.userLogin();
            } else if (Intent.ACTION_TIMEZONE_CHANGED .equals(intent.getAction())) {
                PushUtils.logcat("PushDelayReceiver ACTION_TIMEZONE_CHANGED" );
                PushUtils.userLogin();
            }
            
        }
    }

}
