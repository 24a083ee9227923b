/*
 * Holds the title, URL and type of one button, read from a JSON object.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 待办消息上的操作按钮
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String url;
    public String type;

    public Action(JSONObject json) {
        // A null object leaves all three fields null. A present object gives an empty string for
        // any missing key, because `optString` returns one.
        if (json != null) {
            title = json.optString("title");
            url = json.optString("url");
            type = json.optString("type");
        }
    }
}
