/*
 * Parses the "message" extra on the IntentService worker thread and hands the JSON object to
 * PushUtils, first putCmd and then execCmdService. Empty extras are ignored and malformed JSON is
 * only logged.
 */
package com.melvenix.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnReceiveMsgService extends IntentService {

    private static final String SERVICE_NAME = "com.melvenix.android.push.OnReceiveMsgService";

    public OnReceiveMsgService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {     
        if (intent != null) {
            String message = intent.getStringExtra("message");
            if (!TextUtils.isEmpty(message)) {
                try {
                    JSONObject json = new JSONObject(message);
                    PushUtils.putCmd(json);
                    PushUtils.execCmdService(json);
                } catch (JSONException e) {
                    PushUtils.logcat("OnReceiveMsgService JSONException == " + e.getMessage());
                }
            }
        }
    }

}
