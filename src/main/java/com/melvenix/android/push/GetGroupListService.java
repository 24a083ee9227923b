/*
 * Decides whether the group list needs refetching. It compares the server's "lastUpdateTime" extra
 * with the locally cached group fetch time for the current user, and when the server's value is
 * later it asks GetMsgManager for groups changed since the local time.
 */
package com.melvenix.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.service.GetMsgManager;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

public class GetGroupListService extends IntentService {

    private static final String SERVICE_NAME = "com.melvenix.android.push.GetGroupListService";

    public GetGroupListService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {     
        if (intent != null) {
            String lastUpdateTime = intent.getStringExtra("lastUpdateTime");
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                String localTime = Cache.getGroupLastFetchTime(ShellContextParamsModule.getInstance().getCurCust3gNo());
                // This is a plain String.compareTo, so it orders times correctly only when both
                // strings share the same fixed-width format; a positive result means the server
                // value sorts later.
                int compareTo = lastUpdateTime.compareTo(localTime);
                PushUtils.logcat("GetGroupListService onHandleIntent lastUpdateTime == " + lastUpdateTime + "时间比较(" + compareTo + ")===" + localTime);
                if (compareTo > 0) {
                    GetMsgManager.getInstance().remoteGetGroupList(localTime);
                }
            }
        }
    }

}
