/*
 * Runs PushUtils.checkCmd() when a broadcast arrives with ACTION_CHECK_CMD and ignores any other
 * action, so this receiver can be the target of the timed command check.
 */
package com.melvenix.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 指令核验定时任务的接收者：到时后核验尚未执行的推送指令
 */
public class CheckCmdReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_CMD = "com.melvenix.android.push.action.checkcmd";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CHECK_CMD.equals(intent.getAction())) {
            PushUtils.checkCmd();
        }
    }
}
