/*
 * Reuses MarkInfo's JSON parsing unchanged for one record in a merged chat history.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * 合并转发的聊天记录中的一条消息（msgassist/message/merge/get），结构与标记相同
 */
public class ChatRecord extends MarkInfo {

    private static final long serialVersionUID = 1L;

    public ChatRecord(JSONObject json) {
        super(json);
    }
}
