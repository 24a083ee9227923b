/*
 * One button on a templated message, parsed from JSON; every field is read with optString, so
 * absent keys become empty strings and parse does not throw for missing keys.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 图文消息（模板消息）上的按钮
 */
public class ModelButton implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    /** 点击事件类型 */
    public String event;
    public String url;
    public String appid;

    public static ModelButton parse(JSONObject json) {
        ModelButton b = new ModelButton();
        b.title = json.optString("title");
        b.event = json.optString("event");
        b.url = json.optString("url");
        b.appid = json.optString("appid");
        return b;
    }
}
