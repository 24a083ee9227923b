/*
 * Parses one text message from the meeting data stream into a read-only value. Instances are
 * created only by the static parser.
 */
package com.melvenix.android.ui.agvoice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音会议频道中的消息：{"type":0,"content":..,"createtime":..,"createby":..}
 * type 0 为会控消息（quit、disablemic、muteself 等）
 */
public class AgoraMessage {

    private String id;
    private int type;
    private String content;
    private String createTime;
    private String createBy;

    /**
     * 解析频道消息，不是此格式时返回null
     */
    public static AgoraMessage parseJson(String msg) {
        if (msg == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(msg);
            AgoraMessage am = new AgoraMessage();
            // Missing keys get defaults: type -1, empty strings for the text fields, and an id
            // equal to createtime. So any JSON object parses, even one that is not a control
            // message.
            am.type = json.optInt("type", -1);
            am.content = json.optString("content");
            am.createTime = json.optString("createtime");
            am.createBy = json.optString("createby");
            am.id = json.optString("id", am.createTime);
            return am;
        } catch (JSONException e) {
            return null;
        }
    }

    /** 消息id，没有时为发送时间 */
    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreateBy() {
        return createBy;
    }
}
