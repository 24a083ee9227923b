/*
 * Forwards analytics events, screen resume/pause and error reports to MobclickAgent through static
 * one-line wrappers, and separately posts error text to the app's own server as a feedback
 * request. No method keeps state; the only shared value is the log tag used by the feedback
 * callbacks. Page timing depends on the caller pairing traceActivityrResume and
 * traceActivityrPause in each screen's lifecycle.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.provider.Settings;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.umeng.analytics.MobclickAgent;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.Map;

/**
 * 统计埋点：事件、页面与错误上报（经友盟 MobclickAgent）
 */
public class TrackUtil {

    /**
     * Tag for the debug and error lines written by the feedback upload callbacks.
     */
    private static final String TAG = "TrackUtil";

    public static void traceEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void traceEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void traceEvent(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Meant to be called from a screen's onResume and paired with traceActivityrPause from its
     * onPause.
     */
    public static void traceActivityrResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void traceActivityrPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    public static void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    /** 错误以意见反馈的形式发到自己的服务器（/users/feedback.json） */
    public static void reportErrorToSelfServer(Context context, String title, String error) {
        // The feedback packet carries the title and error text; its third argument is passed as
        // null.
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.feedback(title, error, null);
        // Queued with the application context so the pending request does not hold on to a calling
        // Activity. The outcome is only logged: nothing is retried and the caller is never told.
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, context.getApplicationContext(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int requestId, HttpClientKDCommonPostPacket packet) {
                        LogUtil.d(TAG, "reportErrorToSelfServer ok");
                    }

                    @Override
                    public void onFail(int requestId, HttpClientKDCommonPostPacket packet, AbsException e) {
                        LogUtil.e(TAG, "reportErrorToSelfServer fail");
                    }
                });
    }

    /** 联系人相关的 KPI 事件 */
    public static void sendKpiContact(Context context, String label) {
        MobclickAgent.onEvent(context, "kpi_contact", label);
    }

    /** 记录联系人搜索输入的类型：数字、字母或中文 */
    public static void sendContactSearchType(Context context, String input) {
        // Null, empty or whitespace-only input records no event.
        if (input == null || input.trim().length() == 0) {
            return;
        }
        String type;
        // The whole untrimmed string is tested. "138" gives 数字 and "abc" gives 字母. Anything else
        // falls through to 中文, including mixed input such as "a1" and digits with a space such as
        // " 12".
        if (input.matches("[0-9]+")) {
            type = "数字";
        } else if (input.matches("[a-zA-Z]+")) {
            type = "字母";
        } else {
            type = "中文";
        }
        MobclickAgent.onEvent(context, "contact_search_type", type);
    }

    /** 设备标识（ANDROID_ID） */
    public static String getDeviceInfo(Context context) {
        // Read from the secure settings provider on each call, with no caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
