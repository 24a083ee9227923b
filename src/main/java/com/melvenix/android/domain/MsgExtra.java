/*
 * Parses the extension block attached to a post into a type, a related id and an optional
 * Properties object. Status builds one only when its JSON carries a msgExtra object. The nested
 * Properties class copies each listed key as a string, covering the plain sender fields, the
 * forwarded-content fields and the task fields.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微博的扩展内容：由讯通消息、外部微博或任务生成的微博所附带的信息
 */
public class MsgExtra implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 类型，如 TaskNew */
    public String type;
    /** 关联对象id（如任务id） */
    public String refId;
    public Properties properties;

    public MsgExtra(JSONObject json) {
        type = json.optString("type");
        refId = json.optString("refId");
        // properties stays null when the key is absent or is not an object, so readers must
        // null-check it before touching its fields.
        JSONObject p = json.optJSONObject("properties");
        if (p != null) {
            properties = new Properties(p);
        }
    }

    public static class Properties implements Serializable {

        private static final long serialVersionUID = 1L;

        public String senderName;
        public String content;
        public String site;
        public String thumbnail;
        public String middle;
        public String original;
        public String forwardedSenderName;
        public String forwardedContent;
        public String forwardedThumbnail;
        public String forwardedMiddle;
        public String forwardedOriginal;
        // 任务
        public String userId;
        public String userName;
        public String needFinishDate;
        public String visibility;

        /**
         * The constructor is package-private, so only code in this package, such as MsgExtra, can
         * build Properties. Keys missing from the object become empty strings.
         */
        Properties(JSONObject json) {
            senderName = json.optString("senderName");
            content = json.optString("content");
            site = json.optString("site");
            thumbnail = json.optString("thumbnail");
            middle = json.optString("middle");
            original = json.optString("original");
            forwardedSenderName = json.optString("forwardedSenderName");
            forwardedContent = json.optString("forwardedContent");
            forwardedThumbnail = json.optString("forwardedThumbnail");
            forwardedMiddle = json.optString("forwardedMiddle");
            forwardedOriginal = json.optString("forwardedOriginal");
            userId = json.optString("userId");
            userName = json.optString("userName");
            needFinishDate = json.optString("needFinishDate");
            visibility = json.optString("visibility");
        }
    }
}
