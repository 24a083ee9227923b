/*
 * Handles one pushed command, carried as a JSON string in the "message" extra, and dispatches on
 * its "cmd" field. Recognised commands refresh unread counts, contacts, module parameters, public
 * accounts or exited groups through ActivityIntentTools, and "extSystemMsg" walks an array of
 * per-system entries. A failed "auth" sends the user to login or clears the cache and restarts,
 * then stops both push worker services. "kickOut" broadcasts a logout action. Unknown commands are
 * ignored, and parse or helper failures are logged and swallowed so a bad message cannot crash the
 * service.
 */
package com.melvenix.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles queued intents one at a time on a single worker thread, so commands from
 * successive intents run in arrival order and never overlap.
 */
public class GetCommonMsgService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String SERVICE_NAME = "com.melvenix.android.push.GetCommonMsgService";

    public GetCommonMsgService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {     
        if (intent != null) {
            String message = intent.getStringExtra("message");
            // A missing or empty extra does nothing.
            if (!TextUtils.isEmpty(message)) {
                try {        
                    JSONObject json = new JSONObject(message);
                    // optString returns "" when the key is absent, so a message with no "cmd" is
                    // skipped by the next check.
                    String cmd = json.optString("cmd");
                    if (!TextUtils.isEmpty(cmd)) {
                        // Read once for every branch that forwards it; it is "" when the server
                        // sent none.
                        String lastUpdateTime = json.optString("lastUpdateTime");
                        if ("extMessage".equals(cmd) || "extMessageRead".equals(cmd)) {

                        } else if ("messageRead".equals(cmd)) {
                            //消息已读
                            ActivityIntentTools.checkUpdateMsgUnread(null);
                        } else if ("addressbook".equals(cmd)) {
                            // The colleague refresh broadcast goes out only when this check
                            // returns true.
                            boolean hasUpdate = ActivityIntentTools.checkUpdatePersonInfoTask(this, lastUpdateTime);
                            if (hasUpdate) {
                                ActivityIntentTools.sendBroastcastToRefreshColleague(this);
                            }
                        } else if ("mCloudParam".equals(cmd)) {
                            //移动模块
                            ActivityIntentTools.checkUpdateMCloudParam(null, lastUpdateTime);
                        } else if ("pubAcctChange".equals(cmd)) {
                            //公共号列表更新
                            String pubAcctIds = json.optString("pubAcctIds");
                            // The id list is passed on as the raw string, "" when absent.
                            ActivityIntentTools.checkUpdatePubAcctTask(this, lastUpdateTime, pubAcctIds);
                        } else if ("appSub".equals(cmd)) {

                        } else if ("exitGroup".equals(cmd)) {
                            ActivityIntentTools.checkGetExitGroupsTask(lastUpdateTime);
                        } else if ("exitExtGroup".equals(cmd)) {

                        } else if ("extSystemMsg".equals(cmd)) {
                            // optJSONArray returns null when the key is missing or not an array,
                            // hence the null guard before looping.
                            JSONArray msgFromSystemJson = json.optJSONArray("msgFromSystem");
                            if (msgFromSystemJson != null && msgFromSystemJson.length() > 0) {
                                for (int i = 0; i < msgFromSystemJson.length(); i++) {
                                    // Elements that are not objects come back as null and are
                                    // skipped.
                                    JSONObject jsonFromSystem = msgFromSystemJson.optJSONObject(i);
                                    if (jsonFromSystem != null) {
                                        String system = jsonFromSystem.optString("system");
                                        JSONObject jsonMsg = jsonFromSystem.optJSONObject("msg");
                                        // An entry is handled only if it has both a non-empty
                                        // "system" name and a "msg" object.
                                        if (!TextUtils.isEmpty(system) && jsonMsg != null) {
                                            if (system.equals("pub")) {
                                                
                                            } else if (system.equals("open")) {
                                                String extContactChangeTime = jsonMsg.optString("extContact_change_updateTime");
                                                String updateTime = jsonMsg.optString("userNetworkChangeNotice");

                                                if (!StringUtils.isStickBlank(updateTime)) {

                                                }
                                            } else if (system.equals("open_ext_apply")) {
                                                int extContactApplyChangeNumber = jsonMsg.optInt("extContact_apply_change_number");

                                            } else if (system.equals("todo")) {
                                                long todoLastTime = jsonMsg.optLong("updatetime");

                                            } else if (system.equals("application")) {
                                                long company_opened_updatetime = jsonMsg.optLong("company_opened_updatetime");
                                                // optLong yields 0 when the field is missing, so the
                                                // log then shows "0".
                                                Log.d("GetCommonMsgService", company_opened_updatetime+"");
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("auth".equals(cmd)) {
                            // optBoolean defaults to false, so an "auth" message without a
                            // "success" field is handled as a failure.
                            boolean success = json.optBoolean("success");
                            if (!success) {
                                JSONObject data = json.optJSONObject("data");
                                boolean erase = false;
                                if (data != null) {
                                    // Without a "data" object, erase stays false and the login
                                    // path below is taken.
                                    erase = data.optBoolean("erase");
                                }
                                String error = json.optString("error");
                                if (!erase) {
                                    // The login path gets the home activity instance from
                                    // getSelfAct rather than this service.
                                    ActivityIntentTools.goLoginActivityBySessionTimeOut(HomeMainFragmentActivity.getSelfAct(), error);
                                } else {
                                    ActivityIntentTools.cleanCacheThenRestart(this, error);
                                }
                                // Both stops run after either path, so push workers halt once the
                                // session is rejected.
                                PushUtils.stopGetGroupListService(this);
                                PushUtils.stopGetCommonMsgService(this);
                            }
                        }  else if ("kickOut".equals(cmd)) {
                            // The broadcast carries no extras; only receivers registered for this
                            // action react.
                            Intent intent_ = new Intent("com.dornemex.xt.user.logout");
                            sendBroadcast(intent_);
                        }
                        
                    }
                } catch (JSONException e) {
                    // JSONException is caught first so malformed payloads get their own log line.
                    PushUtils.logcat("receiveMessage JSONException == " + e.getMessage());
                } catch (Exception e) {
                    // The general catch covers runtime failures thrown from the helper calls
                    // above.
                    PushUtils.logcat("receiveMessage Exception == " + e.getMessage());
                }
            }
        }
    }

}
