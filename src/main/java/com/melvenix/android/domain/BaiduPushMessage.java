/*
 * Parses the JSON text of a pass-through push message into one object. `date` is left for the
 * receiver to fill in locally.
 */
package com.melvenix.android.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通道（百度、小米、华为）透传来的消息
 */
public class BaiduPushMessage extends PushMessage {

    private static final long serialVersionUID = 1L;

    public String msgId;
    public String bizId;
    public String networkId;
    /** 待办状态：undo、done */
    public String todoPriStatus;
    /** 收到的时间，本地填写 */
    public String date;

    /**
     * Malformed text throws JSONException from the JSONObject constructor, not an empty message.
     */
    public static BaiduPushMessage parseMessage(String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        BaiduPushMessage bpm = new BaiduPushMessage();
        bpm.type = json.optString("type");
        // `content` stays null when the key is absent. The other string fields become empty
        // strings because `optString` returns an empty string for missing keys.
        bpm.content = json.has("content") ? json.getString("content") : null;
        bpm.groupId = json.optString("groupId");
        bpm.msgId = json.optString("msgId");
        bpm.bizId = json.optString("bizId");
        bpm.networkId = json.optString("networkId");
        bpm.todoPriStatus = json.optString("todoPriStatus");
        return bpm;
    }

    /** 语音会议邀请 */
    public boolean isMultiTalkMode() {
        // Compares against `TYPE_MCALL`, so a null type gives false, not an exception.
        return TYPE_MCALL.equals(type);
    }
}
