/*
 * Holds the content of one message inside a mark or merged forward record. The JSON constructor
 * fills it from a server object, and the empty constructor leaves it at its defaults.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 标记（或合并转发记录）中消息的内容
 * type：1 文本，2 图片，3 链接/图文，5 文件，6 视频
 */
public class MarkMedia implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type = 1;
    public String text;
    public String imgUrl;
    public String icon;
    public String header;
    public String uri;
    public String sendTime;

    public MarkMedia() {
    }

    public MarkMedia(JSONObject json) {
        // A missing or non-numeric "type" falls back to 1, so a bare object reads as text. Missing
        // string keys become empty strings.
        type = json.optInt("type", 1);
        text = json.optString("text");
        imgUrl = json.optString("imgUrl");
        icon = json.optString("icon");
        header = json.optString("header");
        uri = json.optString("uri");
        sendTime = json.optString("sendTime");
    }
}
