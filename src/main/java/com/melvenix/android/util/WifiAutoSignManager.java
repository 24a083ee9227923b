/*
 * Performs automatic attendance sign-ins over the connected WiFi and resends sign-ins stored while
 * offline. A process-wide instance bound to the application context reads the current network and
 * posts a sign request. On a success reply it caches the SSID, BSSID and time in UserPrefs, stores
 * the returned record through SignDaoHelper and notifies the listener. Callers check
 * isOnSettingTime before autoSignOnStart or autoSignOnEnd, and can read the signing and sending
 * flags to see whether a request is in flight. The offline pass chains photo uploads ahead of each
 * queued sign request, and clears the sending flag once every item has answered.
 */
package com.melvenix.android.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientSendOfflinePostPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oauth.signpost.http.HttpParameters;

/**
 * WiFi 自动签到：上班时段连上公司 WiFi 自动签到、下班时段自动签退；网络恢复时补发离线保存的签到
 */
public class WifiAutoSignManager {

    /** 上班自动签到成功 */
    public static final int CODE_SIGN_ON_START = 18;
    /** 下班自动签到成功 */
    public static final int CODE_SIGN_ON_END = 19;
    /** 签到失败（服务器不认这个 WiFi 等），调用方据此清掉 WiFi 缓存 */
    public static final int CODE_SIGN_FAIL = 52;
    /** 自动签到的签到类型 */
    public static final String CLOCK_IN_TYPE_AUTO = "auto";

    private static final int NOTIFICATION_ID = 0x5167;

    /**
     * Created lazily inside the synchronized getter; read it only through that getter.
     */
    private static WifiAutoSignManager instance;

    private final Context mContext;
    private AutoSignListener mListener;
    /**
     * Set before a request is queued and cleared in its callbacks. The class only exposes these
     * flags and does not itself refuse a second request while one is set.
     */
    private boolean mIsSigning = false;
    private boolean mIsSending = false;

    public interface AutoSignListener {
        void OnSuccess(int resultCode, String successInfo);

        void OnFail(int errorCode, String errorMessage);
    }

    private WifiAutoSignManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Compared by reference: a different application context builds a new instance, which starts
     * with no listener, so the listener must be set again.
     */
    public static synchronized WifiAutoSignManager getWifiAutoSignInstance(Context context) {
        // 跟随当前的 Application（同一进程里换了 Application 时不再用旧的系统服务）
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new WifiAutoSignManager(context);
        }
        return instance;
    }

    public void setWifiAutoSignListener(AutoSignListener listener) {
        mListener = listener;
    }

    public boolean getIsSignIng() {
        return mIsSigning;
    }

    public boolean getIsSendIng() {
        return mIsSending;
    }

    /**
     * type 0：是否在上班签到时段（当天 WiFi 签到截止时间之前、今天还没有自动签到）；
     * type 1：是否在下班签到时段（下班签到起止时间之间、今天还没有自动签退）
     */
    public boolean isOnSettingTime(int type) {
        // Times are compared as zero-padded "HH:mm" strings, which sort like clock times ("08:59"
        // comes before "09:00"). The stored pref values must use the same format.
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        String today = DateUtil.date2String(new Date(), DateUtils.DATE_FORMAT_DAY);
        if (type == 0) {
            // Type 0 requires the current time to be at or before the cutoff and the stored
            // start-sign day to differ from today. Any type other than 0 is treated as the end
            // check.
            return now.compareTo(UserPrefs.getWifiAutoSignStartToTime()) <= 0
                    && !today.equals(UserPrefs.getWifiAutoSignTimeOnStart());
        }
        String lastEnd = UserPrefs.getWifiAutoSignTimeOnEnd();
        // The end-sign record is matched by prefix, so a value with a time after the date still
        // counts as today; null means no end sign has been stored.
        return now.compareTo(UserPrefs.getWifiAutoSignEndFromTime()) >= 0
                && now.compareTo(UserPrefs.getWifiAutoSignEndToTime()) <= 0
                && (lastEnd == null || !lastEnd.startsWith(today));
    }

    public void autoSignOnStart() {
        autoSign(CODE_SIGN_ON_START);
    }

    public void autoSignOnEnd() {
        autoSign(CODE_SIGN_ON_END);
    }

    /** 用当前连接的 WiFi 向 /attendance/sign.json 签到，结果交给监听器 */
    private void autoSign(final int successCode) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        // With no connection or no BSSID, the method returns without changing mIsSigning or
        // calling the listener.
        if (info == null || info.getBSSID() == null) {
            return;
        }
        // Android reports a named network's SSID wrapped in double quotes; stripping them leaves
        // the bare name.
        final String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        final String bssid = info.getBSSID();
        mIsSigning = true;
        // Auto sign sends zero coordinates, passes the SSID for two parameters and tags the
        // request with the auto clock-in type.
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sign(0, 0, 0, 0, ssid, ssid, bssid,
                CLOCK_IN_TYPE_AUTO);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, mContext,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        mIsSigning = false;
                        JSONObject json = packet.mJsonObject;
                        // Only a JSON body with success true counts. Any other reply goes to
                        // OnFail with CODE_SIGN_FAIL and the server's errorMessage, or an empty
                        // message when the body is missing.
                        if (json != null && json.optBoolean("success", false)) {
                            // The network and time are cached only after the server has accepted
                            // this network.
                            UserPrefs.setWifiInfoSsidCache(ssid);
                            UserPrefs.setWifiInfoBSsidCache(bssid);
                            UserPrefs.setWifiAutoCacheTime(System.currentTimeMillis());
                            saveSign(json);
                            if (mListener != null) {
                                // successCode comes from the entry point: CODE_SIGN_ON_START from
                                // autoSignOnStart and CODE_SIGN_ON_END from autoSignOnEnd.
                                mListener.OnSuccess(successCode, json.optString("data"));
                            }
                        } else if (mListener != null) {
                            mListener.OnFail(CODE_SIGN_FAIL, json == null ? "" : json.optString("errorMessage"));
                        }
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        mIsSigning = false;
                        if (mListener != null) {
                            // On a transport failure, the exception's status code and message are
                            // used, or -1 and an empty message when no exception is given.
                            mListener.OnFail(e == null ? -1 : e.getStatusCode(), e == null ? "" : e.getMessage());
                        }
                    }
                });
    }

    /**
     * Best-effort: a failing insert is logged and dropped, so it cannot break the network callback
     * that calls it.
     */
    private static void saveSign(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            new SignDaoHelper("").insert(new Sign(data));
        } catch (Exception e) {
            KLog.e("WifiAutoSignManager", "save sign failed", e);
        }
    }

    /** 在通知栏提示已自动签到，点开进入签到界面 */
    public void sendWifiAutoSignNotification(String text) {
        Intent intent = new Intent(mContext, MobileCheckInActivity.class);
        // NEW_TASK is required when an Activity is started from a non-Activity context, which
        // mContext always is.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationUtils.sendActivityNotification(mContext, NOTIFICATION_ID, new Notification(), intent,
                "WiFi自动签到", text);
    }

    /**
     * 补发离线保存的签到：每条先上传未上传的照片，再发签到；成功后转成正式签到记录并删掉离线记录
     */
    public void getSignOfflineList() {
        final SignOfflineDaoHelper offlineDao = new SignOfflineDaoHelper("");
        List<DataSignInfoOffLine> offlines = offlineDao.queryAll();
        if (offlines == null || offlines.isEmpty()) {
            return;
        }
        mIsSending = true;
        // A one-element array serves as a mutable counter shared by every callback; finishOne
        // decrements it under the instance lock.
        final int[] remaining = {offlines.size()};
        for (final DataSignInfoOffLine data : offlines) {
            // Stored string params are turned back into typed arguments; a missing or non-numeric
            // coordinate becomes 0 through parse.
            Map<String, String> p = data.params;
            final HttpClientSendOfflinePostPacket packet = CommonBusinessPacket.importSign(
                    parse(p.get("latitude")), parse(p.get("longitude")),
                    parse(p.get("org_latitude")), parse(p.get("org_longitude")), p.get("featurename"),
                    p.get("ssid"), p.get("bssid"), p.get("clockInType"), data.getClockInTime(),
                    data.interfaceUrl, p.get("featurenamedetail"), null);
            // Any stored parameter the built packet has not already set is copied in, so extra
            // fields survive without overriding values the packet built itself; null values are
            // skipped.
            for (Map.Entry<String, String> entry : p.entrySet()) {
                if (!packet.mHttpParameters.containsKey(entry.getKey()) && entry.getValue() != null) {
                    packet.mHttpParameters.put(entry.getKey(), entry.getValue());
                }
            }
            packet.data = data;
            GJHttpBasePacket last = null;
            // Only attachments without a server id are uploaded. Each upload is linked after the
            // previous one, so two such photos give the chain upload1 → upload2 → sign packet.
            if (data.attachment != null) {
                for (StatusAttachment attachment : data.attachment) {
                    if (Utils.isEmptyString(attachment.getServiceID())) {
                        HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
                        fileParameter.fileType = "image/jpeg";
                        fileParameter.path = attachment.getThumbUrl();
                        GJHttpBasePacket upload = new HttpClientMultipartUploadPacket(fileParameter, "");
                        if (last != null) {
                            last.next(upload);
                        }
                        last = upload;
                    }
                }
            }
            if (last != null) {
                last.next(packet);
            }
            // The engine receives the chain's head packet. The success callback reads the reply
            // from the sign packet itself, not from the result argument.
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet.getHeadPacket(), mContext,
                    new GJHttpCallBack<HttpClientSendOfflinePostPacket>() {
                        @Override
                        public void onSuccess(int requestId, HttpClientSendOfflinePostPacket result) {
                            JSONObject json = packet.mJsonObject;
                            // Only a success reply saves the returned sign and deletes the offline
                            // row; on any other outcome the row stays for the next pass.
                            if (json != null && json.optBoolean("success", false)) {
                                saveSign(json);
                                offlineDao.deleteSign(data.id);
                            }
                            // Counted on both success and failure, so mIsSending clears after the
                            // last callback whatever its outcome.
                            finishOne(remaining);
                        }

                        @Override
                        public void onFail(int requestId, HttpClientSendOfflinePostPacket result, AbsException e) {
                            finishOne(remaining);
                        }
                    });
        }
    }

    private synchronized void finishOne(int[] remaining) {
        remaining[0]--;
        // Testing <= 0 leaves the flag cleared even if extra callbacks push the count below zero.
        if (remaining[0] <= 0) {
            mIsSending = false;
        }
    }

    /**
     * Null or non-numeric text yields 0 instead of throwing, e.g. parse(null) returns 0.
     */
    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
