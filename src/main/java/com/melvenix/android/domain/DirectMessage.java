/*
 * Represents one direct message, built either from a server JSON object or from a JSON snapshot
 * saved in a database row.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 短邮（私信）中的一条消息
 * sendDataProcessType：1 发送中，2 已发送，3 发送失败，4 收到的
 */
public class DirectMessage extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 服务端id，未发出的为空 */
    public String id;
    /** 本地发送时生成的id */
    public String temp_local_id;
    public String thread_id;
    public String text;
    /** 发送时间（毫秒） */
    public long created_at;
    public User sender;
    public User recipient;
    /**
     * Defaults to 4, so every message parsed from server JSON counts as received.
     */
    public int sendDataProcessType = 4;

    /**
     * temp_local_id is not read here and stays null; sender and recipient are set only when the
     * matching object is present.
     */
    public DirectMessage(JSONObject json) throws WeiboException {
        id = json.optString("id");
        thread_id = json.optString("thread_id");
        text = json.optString("text");
        created_at = json.optLong("created_at");
        JSONObject s = json.optJSONObject("sender");
        if (s != null) {
            sender = new User(s);
        }
        JSONObject r = json.optJSONObject("recipient");
        if (r != null) {
            recipient = new User(r);
        }
    }

    public static DirectMessage fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        // With no no-argument constructor, Gson creates the object without running field
        // initializers, so sendDataProcessType comes only from the stored JSON, or is 0 if absent.
        return new Gson().fromJson(json, DirectMessage.class);
    }
}
