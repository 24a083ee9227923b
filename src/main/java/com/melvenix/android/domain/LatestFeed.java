/*
 * Holds the newest activity for an inbox entry, read once from JSON and exposed through getters
 * only.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 收件箱条目的最新动态
 */
public class LatestFeed implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String content;
    private String groupId;
    private String groupName;
    private User senderUser;

    public LatestFeed(JSONObject json) throws WeiboException {
        // A null object leaves every field null instead of failing.
        if (json != null) {
            type = json.optString("type");
            content = json.optString("content");
            groupId = json.optString("groupId");
            groupName = json.optString("groupName");
            JSONObject sender = json.optJSONObject("senderUser");
            // senderUser stays null when the key is missing or is not an object; the string fields
            // get "" from optString when their keys are missing.
            if (sender != null) {
                senderUser = new User(sender);
            }
        }
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public User getSenderUser() {
        return senderUser;
    }
}
