/*
 * Manages the app's push channels. It stores the chosen channel type, device tokens, a push
 * counter and a short team-message log in AppSPConfigModule preferences, and starts, stops,
 * registers or unregisters the Xiaomi, Huawei or Baidu channel according to the stored type.
 * Tokens reach the server through NetInterface requests whose asynchronous callbacks write back
 * the push type and tokens, so later calls to registerPush or unRegisterPush see whatever those
 * callbacks last stored. Incoming payloads enter through getMessage, which parses them, bumps the
 * unread badge and routes them through notifiPushMessage and showCustomNotification. Those two
 * check user settings, lock state and the foreground activity before posting a notification or
 * opening a dialog.
 */
package com.melvenix.android.ui.push;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.huawei.android.pushagent.api.PushManager;
import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.DeviceToken;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.PushDialogActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.AgoraPushManager;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.DistinguishRom;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.message.PushTypeRequest;
import com.dornemex.eas.eclite.message.PushTypeResponse;
import com.dornemex.eas.eclite.message.RegisterDeviceRequest;
import com.dornemex.eas.eclite.message.RegisterDeviceResponse;
import com.dornemex.eas.eclite.message.RemoveDeviceRequest;
import com.dornemex.eas.eclite.message.RemoveDeviceResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.push.service.XMPushService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MelvenixPushManager {
    public static final String TAG = MelvenixPushManager.class.getSimpleName();
    /**
     * The three type strings are compared with equals against the stored preference, so matching
     * is case-sensitive; "HuaWei" must be stored exactly as written.
     */
    public static final String PUSH_TYPE_BAIDU = "baidu";
    public static final String PUSH_TYPE_XIAOMI = "xiaomi";
    public static final String PUSH_TYPE_HW = "HuaWei";

    public static final String SWITCH_PUSHTYPE_BRODCAST = "com.melvenix.android.ui.push.action";
    /**
     * clreanNotification cancels notifications posted under this ID, and only those.
     */
    public static final int MSG_NOTIFICATION_ID = Integer.MAX_VALUE;
    public static final int BAIDU_PUSH_PORT = 5287;
    public static final int XIAOMI_PUSH_PORT = 5222;
    /**
     * Both credentials are passed unchanged to MiPushClient.registerPush in miRegisterPush.
     */
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";
    /**
     * Upper bound on entries kept by saveTeamPushInfo; once an append makes the list longer than
     * this, its first element is dropped.
     */
    public static final int TEAM_PUSH_MAX_COUNT = 10;


    // Inner Msg
    public static final int RECEIVE_PUSH_MSG_BACK = 0x100;
    /**
     * The msgWhat codes are 0x100 (256) for background, 257 for foreground and 258 for
     * registration ID; notifiPushMessage acts only on the first two.
     */
    public static final int RECEIVE_PUSH_MSG_TOP = RECEIVE_PUSH_MSG_BACK + 1;
    public static final int RECEIVE_REGID_MSG = RECEIVE_PUSH_MSG_TOP + 1;

    /**
     * Every routing method below branches on this key, and the server callbacks in the
     * four-argument regDeviceToken and in remotePushType overwrite it.
     */
    public static void setPushType(String push_type) {
        AppSPConfigModule.getInstance().putString("melvenix_push_type", push_type);
    }

    public static String getPushType() {
        String push_type = AppSPConfigModule.getInstance().fetchString("melvenix_push_type");
        return push_type;
    }

    /**
     * The "deviceToken" key is separate from "use_deviceToken". This one drives
     * isRegOrRemoveDeviceToken and the three-argument regDeviceToken.
     */
    public static void setDeviceToken(String deviceToken) {
        AppSPConfigModule.getInstance().putString("deviceToken", deviceToken);
    }

    public static String getDeviceToken() {
        String deviceToken = AppSPConfigModule.getInstance().fetchString("deviceToken");
        return deviceToken;
    }

    /**
     * Writes a string under "team_push_info", the same key that saveTeamPushInfo reads and writes
     * as a set.
     */
    public static void setTeamPushInfo(String team_push_info) {
        AppSPConfigModule.getInstance().putString("team_push_info", team_push_info);
    }

    public static String getTeamPushInfo() {
        String team_push_info = AppSPConfigModule.getInstance().fetchString("team_push_info");
        return team_push_info;
    }

    /**
     * Resetting to "baidu" makes pushStart start the Baidu service and pushStop call
     * baiduStopWork. registerPush treats "baidu" like any unknown type and registers Xiaomi.
     */
    public static void exitPush() {
        AppSPConfigModule.getInstance().putString("melvenix_push_type", PUSH_TYPE_BAIDU);
    }


    /**
     * Chooses a channel from the stored type. An empty type registers Xiaomi. "xiaomi" registers
     * Xiaomi and drops any stored Huawei token. "HuaWei" requests a Huawei token and unregisters
     * Xiaomi. Any other value, "baidu" included, registers Xiaomi.
     */
    public static void registerPush(final Context ctx) {

        if (isNullPushType()) {
            miRegisterPush(ctx);
        } else {
            if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
                //注册小米推送
                miRegisterPush(ctx);
                // Huawei deregistration needs the token itself, so it runs only when
                // use_deviceToken holds one.
                if (!StringUtils.isBlank(getUseDeviceToken())) {
                    hwUnRegisterPush(ctx, getUseDeviceToken());
                }
            } else if (PUSH_TYPE_HW.equals(getPushType())) {
                //注册华为推送
                hwRegisterPush(ctx);
                // Unregistering Xiaomi keeps the device from holding both channels at once after a
                // switch to Huawei.
                miUnRegisterPush(ctx);
            } else {
                //注册小米推送
                miRegisterPush(ctx);
            }
        }
    }


    public static void hwRegisterPush(final Context ctx) {

        // The call returns nothing, and no token is stored here.
        PushManager.requestToken(ctx);
    }

    public static void hwUnRegisterPush(final Context ctx, String Token) {

        PushManager.deregisterToken(ctx, Token);
    }


    /**
     * Registers Xiaomi before stopping Baidu, so the two overlap briefly rather than leaving a
     * gap.
     */
    public static void SwitchXiaoMiRegisterPush(final Context ctx) {
        //注册 小米推送
        miRegisterPush(ctx);
        baiduStopWork(ctx);
    }

    public static void SwitchBaiduRegisterPush(final Context ctx) {
        //停止通信
        miUnRegisterPush(ctx);
        //注册百度推送
        baiduStartWork(ctx);
        // Stopping XMPushService explicitly ends the Xiaomi client service after unregistering, so
        // it does not keep running beside Baidu.
        Intent intent = new Intent(ctx, XMPushService.class);
        ctx.stopService(intent);
    }


    /**
     * Unregisters the active channel, clears the stored type and port, then asks the server to
     * drop use_deviceToken. The type is cleared before the request, so the next registerPush falls
     * back to Xiaomi whatever the server replies.
     */
    public static void unRegisterPush(final Context ctx) {

        if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
            miUnRegisterPush(ctx);
        } else if (PUSH_TYPE_HW.equals(getPushType())) {
            if (!StringUtils.isBlank(getUseDeviceToken())) {
                hwUnRegisterPush(ctx, getUseDeviceToken());
            }
        }

        setPushType("");
        // With the port cleared, getMessage stops increasing the push counter, because it counts
        // only when the port equals "new".
        setPushPort("");

        if (!StringUtils.isBlank(getUseDeviceToken())) {
            RemoveDeviceRequest removeDeviceRequest = new RemoveDeviceRequest();
            removeDeviceRequest.setDeviceToken(getUseDeviceToken());
            // The callback only logs the outcome; use_deviceToken stays stored even after a
            // successful removal.
            NetInterface.doSimpleHttpRemoter(removeDeviceRequest, new RemoveDeviceResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response r) {
                    String suc = "RemoveDeviceToken Failed";
                    if (r.isSuccess()) {
                        suc = "RemoveDeviceToken Successed";
                    }
                    putLog(suc, r);
                }
            });
        }

    }

    /**
     * Only "baidu" and "xiaomi" trigger work here. An empty or "HuaWei" type leaves the channels
     * untouched.
     */
    public static void pushStart(Context context) {
        if (PUSH_TYPE_BAIDU.equals(getPushType())) {
            startBaiduService(context);
        } else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
            miResumePush(context);
        }
    }


    /**
     * Mirrors pushStart, except that an empty type is also treated as Baidu. "HuaWei" does
     * nothing.
     */
    public static void pushStop(Context context) {
        if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
            baiduStopWork(context);
        } else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
            miPausePush(context);
        }
    }


    /**
     * Shuts down the channel that is not in use. An empty or Baidu type stops the Xiaomi service;
     * a Xiaomi type stops Baidu work.
     */
    public static void unRegisterPushs(final Context context) {
        if (isNullPushType() || PUSH_TYPE_BAIDU.equals(getPushType())) {
            Intent intent = new Intent(context, XMPushService.class);
            context.stopService(intent);
        } else if (PUSH_TYPE_XIAOMI.equals(getPushType())) {
            baiduStopWork(context);
        }
    }


    /**
     * 是否为空
     *
     * @return
     */
    public static boolean isNullPushType() {
        // The test behind the empty-type defaults in registerPush, pushStop and unRegisterPushs.
        return StringUtils.isStickBlank(getPushType());
    }

    public static boolean isNullDeviceToken() {
        return StringUtils.isStickBlank(getDeviceToken());
    }

    /**
     * 开启推送服务
     *
     * @param context
     */
    public static void startBaiduService(Context context) {
        // Without a context there is nothing to start the service from, so the call returns
        // quietly.
        if (context == null) {
            return;
        }

        // startService with an implicit action intent can throw on newer Android versions. The
        // failure is logged and swallowed so that callers continue.
        try {
            Intent intent = new Intent("com.baidu.android.pushservice.action.PUSH_SERVICE");
            context.startService(intent);
        } catch (Exception e) {
            LogUtil.e(TAG, "baidu push service start error");
        }

    }


    public static void baiduStartWork(final Context context) {
    }

    public static void baiduStopWork(final Context context) {
    }

    public static void baiduPushSetTag(final Context context, final List<String> tag) {
    }

    /**
     * Strips every space from brand and model and joins them with a colon; for example brand
     * "Acme" and model "X 10" give "Acme:X10".
     */
    public static String brandModel() {
        String modelString=android.os.Build.BRAND.replaceAll(" ", "") + ":" + android.os.Build.MODEL.replaceAll(" ", "");
        return modelString;
    }

    /**
     * Registration runs only in the app's main process. Other processes of the same app skip it,
     * which keeps registration from repeating once per process.
     */
    public static void miRegisterPush(final Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, MI_APP_ID, MI_APP_KEY);
        }

    }

    public static void miUnRegisterPush(final Context context) {
        MiPushClient.unregisterPush(context);
    }

    public static void miPausePush(final Context context) {

        MiPushClient.pausePush(context, null);

    }

    public static void miResumePush(final Context context) {
        // Resumes with the application context rather than the argument, so a short-lived caller
        // context is not held by the client.
        MiPushClient.resumePush(MelvenixApplication.getContext(), null);
    }

    /**
     * Returns true when the process list is unavailable, or when an entry with this process's pid
     * is named exactly like the package. For example, with package "com.x" and pid 123, an entry
     * "com.x:remote" with pid 123 gives false.
     */
    public static boolean shouldInit(final Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // 无法获取进程列表时默认初始化
        if (processInfos == null) {
            return true;
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * With no token stored, registers directly. Otherwise removes the stored token on the server
     * first, and removeDeviceToken then registers the new one. Either way the caller hears back
     * through Callback.onSuccess with a Boolean.
     */
    public static void isRegOrRemoveDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {
        if (isNullDeviceToken()) {
            regDeviceToken(mContext, deviceToken, callback);
        } else {
            removeDeviceToken(mContext, deviceToken, callback);
        }
    }


    /**
     * This overload sends a fixed client ID, the token type and ROM info. On success it stores the
     * server's recommended push type and records the token under use_deviceToken rather than
     * deviceToken.
     */
    public static void regDeviceToken(final Context mContext, final String deviceToken, final String deviceType, final Callback callback) {


        RegisterDeviceRequest req = new RegisterDeviceRequest();
        req.setOpenToken(HttpRemoter.openToken);
        req.setDeviceId(ShellContextParamsModule.getInstance().getDeviceID());
        req.setAppClientId("10201");

        req.setDeviceToken(deviceToken);
        req.setdeviceTokenType(deviceType);
        req.setDeviceRomInfo(DistinguishRom.getRomInfo());

        // callback.onSuccess receives r.isSuccess(), so a failed request also arrives through
        // onSuccess, carrying false.
        NetInterface.doSimpleHttpRemoter(req, new RegisterDeviceResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                String suc = "RegDeviceToken Failed";
                if (r.isSuccess()) {
                    RegisterDeviceResponse response = (RegisterDeviceResponse) r;
                    // Storing the recommended type here changes the branch the next registerPush
                    // or pushStart takes.
                    MelvenixPushManager.setPushType(response.getRecommendType());

                    MelvenixPushManager.setUseDeviceToken(deviceToken);

                    suc = "RegDeviceToken Successed";
                }
                putLog(suc, r);

                callback.onSuccess(r.isSuccess());

            }
        });
    }


    /**
     * This overload takes its client ID from the shell module and sends no token type. On success
     * it stores the token under deviceToken, the key isNullDeviceToken checks.
     */
    public static void regDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {


        RegisterDeviceRequest req = new RegisterDeviceRequest();
        req.setOpenToken(HttpRemoter.openToken);
        req.setDeviceId(ShellContextParamsModule.getInstance().getDeviceID());
        req.setAppClientId(ShellContextParamsModule.getInstance().getAppClientID());

        req.setDeviceToken(deviceToken);

        NetInterface.doSimpleHttpRemoter(req, new RegisterDeviceResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                String suc = "RegDeviceToken Failed";
                if (r.isSuccess()) {
                    MelvenixPushManager.setDeviceToken(deviceToken);

                    suc = "RegDeviceToken Successed";
                }
                putLog(suc, r);

                callback.onSuccess(r.isSuccess());

            }
        });
    }


    /**
     * The request carries the stored token from getDeviceToken, not the deviceToken argument. The
     * argument is only used for the registration that follows.
     */
    public static void removeDeviceToken(final Context mContext, final String deviceToken, final Callback callback) {
        RemoveDeviceRequest req = new RemoveDeviceRequest();
        req.setDeviceToken(getDeviceToken());

        NetInterface.doSimpleHttpRemoter(req, new RegisterDeviceResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                String suc = "removeDeviceToken Failed";
                if (r.isSuccess()) {
                    MelvenixPushManager.setDeviceToken("");

                    suc = "removeDeviceToken Successed";
                }
                putLog(suc, r);

                // Registration runs whether or not removal succeeded. After a failed removal the
                // old token stays stored while the new one is still registered.
                regDeviceToken(mContext, deviceToken, callback);
            }
        });
    }


    /**
     * Only refreshes the stored type on success. It neither registers nor switches channels;
     * callers must run registerPush afterwards for the change to take effect.
     */
    public static void remotePushType(final Context mContext) {
        PushTypeRequest req = new PushTypeRequest();

        NetInterface.doSimpleHttpRemoter(req, new PushTypeResponse(), new AsynCallback<Response>() {

            @Override
            public void callback(Response r) {
                PushTypeResponse response = (PushTypeResponse) r;
                String suc = "remotePushType Failed";
                if (r.isSuccess()) {

                    MelvenixPushManager.setPushType(response.getPush_type());
                    suc = "remotePushType Successed";
                }
                putLog(suc, r);

            }
        });
    }


    /**
     * The registration flows report only through onSuccess, passing a Boolean success flag.
     */
    public interface Callback {
        public void onSuccess(Object obj);

        public void onFail(int errorCode, String errMsg);
    }

    /**
     * Sends the app version name, the version code as a string and the token through HttpManager.
     * Outcomes are only logged, and an exception thrown while building the request is printed and
     * swallowed.
     */
    public static void storeYunzhijiaDeviceToken(final Context mContext, String deviceToken) {
        try {
            DeviceToken dt = new DeviceToken();
            dt.setAppVersion(AndroidUtils.getVersionName());
            dt.setAppBuildno(String.valueOf(AndroidUtils.getVersionCode()));
            dt.setDeviceToken(deviceToken);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.storeDeviceToken(dt), mContext, new GJHttpCallBack<GJHttpBasePacket>() {
                @Override
                public void onSuccess(int Id, GJHttpBasePacket packet) {
                    LogUtil.i(TAG, "store deviceToke success.");
                }

                @Override
                public void onFail(int Id, GJHttpBasePacket packet, AbsException exception) {
                    LogUtil.i(TAG, "store deviceToke fail." + exception.msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清除通知栏的信息
     */
    public static void clreanNotification() {
        // Notifications posted under other IDs are left in place.
        NotificationManagerUtil.getNotificationManager().cancel(MSG_NOTIFICATION_ID);
    }

    /**
     * A null JSON body logs as an empty string after the "===" separator.
     */
    private static void putLog(String method, Response r) {
        LogUtil.i(TAG, method + "===" + (r.getJson() != null ? r.getJson().toString() : ""));
    }

    /**
     * Appends one entry holding a timestamp, the source label and the message's content, groupId
     * and bizId to a list copy of the stored set. It trims the list and writes it back as an
     * insertion-ordered set. An identical entry merges with the existing one.
     */
    public static void saveTeamPushInfo(final BaiduPushMessage bpm, final String from) {
        if (bpm != null) {
            String setting_info = Utils.getAbsouluteDateByFormat(new Date()) + "  " + from + ":";
            Set<String> set = (Set<String>) AppSPConfigModule.getInstance().fetchSet("team_push_info");
            Set<String> newset = new LinkedHashSet<String>();
            List<String> list = new ArrayList<String>();
            // The entry is written only when a set is already stored under the key; otherwise
            // nothing is saved.
            if (set != null) {
                list.addAll(set);
                list.add(setting_info + "\nbpm.content:" + bpm.content + "\nbpm.groupId:" + bpm.groupId
                        + "\nbpm.msgId:" + bpm.bizId + "\n");
                // For example, 10 stored entries plus the new one make 11, which exceeds 10, so
                // element 0, the first in the stored set's iteration order, is removed.
                if (list.size() > TEAM_PUSH_MAX_COUNT) {
                    list.remove(0);
                }
                newset.addAll(list);
                AppSPConfigModule.getInstance().putSet("team_push_info", newset);
            }
        }
    }

    /**
     * Copies five message fields into a map and hands it to putPushMsg. A null field is stored as
     * a null value.
     */
    public static void savePushMsgInfo(final BaiduPushMessage bpm) {
        if (bpm != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("push_content", bpm.content);
            map.put("push_bizId", bpm.bizId);
            map.put("push_groupId", bpm.groupId);
            map.put("push_type", bpm.type);
            map.put("push_networkId", bpm.networkId);
            if (map != null) {
                AppSPConfigModule.getInstance().putPushMsg(map);
            }
        }
    }

    /**
     * Written by the four-argument regDeviceToken. registerPush and unRegisterPush read it to
     * deregister the Huawei token and to remove the server registration.
     */
    public static void setUseDeviceToken(String deviceToken) {
        AppSPConfigModule.getInstance().putString("use_deviceToken", deviceToken);
    }

    public static String getUseDeviceToken() {
        String deviceToken = AppSPConfigModule.getInstance().fetchString("use_deviceToken");
        return deviceToken;
    }

    /**
     * Parses the payload, stamps it with the current time, raises the unread count and launcher
     * badge, and counts the push when the port is "new". It then decides how to show the message,
     * but only when getLastCust3gNo is non-blank. Any exception, a parse failure included, leads
     * to the raw-text fallback in the catch block.
     */
    public static void getMessage(final Context context, String messagestring, int msgWhat) {
        BaiduPushMessage bpm = null;
        try {
            LogUtil.d(TAG, messagestring);
            bpm = BaiduPushMessage.parseMessage(messagestring);
            bpm.date = DateUtil.date2String(new Date(), DateUtils.DATE_FORMAT_Hm);

            // The count rises before any display decision, so the badge also counts messages that
            // are later suppressed.
            RuntimeConfig.setUnreadMessage(RuntimeConfig.getUnreadMessage() + 1);
            ShortcutBadger.with(context).count((int) RuntimeConfig.getUnreadMessage());

            if ("new".equals(getPushPort())) {
                setPushNumber(getPushNumber() + 1);
            }

            if (!StringUtils.isBlank(AppSPConfigModule.getInstance().getLastCust3gNo())) {
                // Multi-talk messages are shown only when Agora.isNotify allows it. With the app
                // in the background they open HomeMainFragmentActivity and post a notification;
                // with the app in front, AgoraPushManager handles them instead.
                if (bpm.isMultiTalkMode()) {
                    if (Agora.isNotify()) {
                        if (!ActivityIntentTools.isClientTopActivy(context)) {
                            MelvenixPushManager.gotoHomeMainFragmentActivity(context, bpm);
                            MelvenixPushManager.notifiPushMessage(context, bpm, msgWhat);
                        } else {
                            AgoraPushManager apm = new AgoraPushManager(context);
                            apm.notify(bpm);
                        }
                    }

                } else {
                    // 后台收到的云之家团队/研发消息，按用户设置决定是否通知
                    if (!bpm.isXTMessage() || msgWhat != RECEIVE_PUSH_MSG_BACK || bpm.content != null
                            && ((!bpm.content.startsWith("[云之家团队]") && !bpm.content.startsWith("[云之家研发]"))
                            || UserPrefs.getCloudHomePushMessageChoice())) {
                        // The condition is !isXT || msgWhat != BACK || (content != null && (no
                        // team prefix || user opted in)). It suppresses only background XT
                        // messages with null content, or with either bracketed team prefix while
                        // the user choice is off. For example, a background XT message starting
                        // with a team prefix and the choice off makes every operand false, so
                        // nothing is shown.
                        MelvenixPushManager.notifiPushMessage(context, bpm, msgWhat);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The fallback notifies only when a customer number is stored and the app is not in
            // front. Otherwise the failed message is dropped after the stack trace.
            if (!StringUtils.isBlank(AppSPConfigModule.getInstance().getLastCust3gNo())
                    && !ActivityIntentTools.isClientTopActivy(context)) {

                // The fallback message carries only the raw string as content; all other fields
                // keep their defaults.
                bpm = new BaiduPushMessage();
                bpm.content = messagestring;
                MelvenixPushManager.notifiPushMessage(context, bpm, msgWhat);
            }
        }
    }


    /**
     * 根据消息类型展示通知
     *
     * @param context
     */
    public static void notifiPushMessage(final Context context, final BaiduPushMessage bpm, int msgWhat) {
        // Background and foreground codes are handled alike. RECEIVE_REGID_MSG and any other value
        // fall to default and show nothing.
        switch (msgWhat) {
            case RECEIVE_PUSH_MSG_BACK:
                // 通知栏里消息处理
                showCustomNotification(context, bpm);
                break;
            case RECEIVE_PUSH_MSG_TOP:
                // 在前台消息处理
                showCustomNotification(context, bpm);
                break;
            default:
                break;
        }
    }


    /**
     * 消息点开应用进入具体的Activity
     *
     * @param context
     */
    public static void gotoHomeMainFragmentActivity(Context context, BaiduPushMessage bpm) {
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", bpm);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets the activity start from a non-activity context such as a receiver.
        // CLEAR_TOP reuses an existing instance, which receives the message extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }


    /**
     * 将通知转为通知标识，方便同一类型消息进行合并
     *
     * @param pushMessage 原始消息
     * @return 通知标识
     */
    private static int groupIdToInt(PushMessage pushMessage) {
        String groupId = pushMessage.groupId;
        return (groupId.hashCode()) % (Integer.MAX_VALUE);
    }

    //弹出框
    private static void showCustomNotification(Context context, BaiduPushMessage bpm) {
        // Nothing is shown unless the user receives messages, nor during the quiet period when
        // quiet mode is on. Otherwise the outcome depends on lock state and on which activity is
        // in front.
        String curDate = DateUtil.date2String(new Date(), DateUtils.DATE_FORMAT_Hm);
        if (UserPrefs.getReceiverMsg()) {
            if (!UserPrefs.getEnableInterpetMode() || !NotificationManagerUtil.isInterpetTime(curDate)) {
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // On the lock screen, when the app lock is off and push dialogs are enabled, a lit
                // screen without the dialog in front gets a notification only if the app is in the
                // background. A dark screen, or the dialog already in front, opens the dialog and
                // also posts a notification.
                if (km.inKeyguardRestrictedInputMode()) {
                    //KeyGuard处于锁定状态
                    if (!AppPrefs.islock() && UserPrefs.isEnablePushDialogShow()) {
                        if (pm.isScreenOn() && !PushDialogActivity.class.getName().equals(ActivityIntentTools.getClientTopActivy(context))) {
                            if (!ActivityIntentTools.isClientTopActivy(context)) {
                                NotificationManagerUtil.showPushNotification(context, bpm, true);
                            }
                        } else {
                            gotoPushDialogActivity(context, bpm);
                            NotificationManagerUtil.showPushNotification(context, bpm, true);
                        }
                    } else {
                        // In the other locked cases, as when unlocked, a notification is posted
                        // only while the app is not the top activity.
                        if (!ActivityIntentTools.isClientTopActivy(context)) {
                            NotificationManagerUtil.showPushNotification(context, bpm, true);
                        }
                    }
                } else {
                    if (!ActivityIntentTools.isClientTopActivy(context)) {
                        NotificationManagerUtil.showPushNotification(context, bpm, true);
                    }
                }
            }
        }
    }

    /**
     * The message travels under "pushdialogbpmkey", and CLEAR_TOP with NEW_TASK lets an open
     * dialog be reused from a non-activity context.
     */
    public static void gotoPushDialogActivity(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pushdialogbpmkey", pushMessage);
        context.startActivity(intent);
    }

    /**
     * Stored as a long under "melvenix_push_number"; getMessage raises it by one per counted push.
     */
    public static void setPushNumber(long number) {
        AppSPConfigModule.getInstance().putLong("melvenix_push_number", number);
    }

    /**
     * Only "new" enables counting in getMessage; unRegisterPush clears it.
     */
    public static void setPushPort(String pushPort) {
        AppSPConfigModule.getInstance().putString("melvenix_push_port", pushPort);
    }

    public static String getPushPort() {
        String pushPort = AppSPConfigModule.getInstance().fetchString("melvenix_push_port");
        return pushPort;
    }

    public static long getPushNumber() {
        long push_number = AppSPConfigModule.getInstance().fetchLong("melvenix_push_number");
        return push_number;
    }

    /**
     * Same launch as the BaiduPushMessage overload, using the same extra key, so
     * HomeMainFragmentActivity receives either type under one name.
     */
    public static void gotoHomeMainFragmentActivity(Context context, PushMessage pushMessage) {
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", pushMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
