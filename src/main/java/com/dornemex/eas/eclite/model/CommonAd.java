/*
 * Plain holder for one advertisement, either built empty or parsed from a JSON object.
 */
package com.dornemex.eas.eclite.model;

import org.json.JSONObject;

/**
 * 广告（启动页、首页等位置）
 */
public class CommonAd {

    public String key;
    public String title;
    /** 广告位：index 启动页等 */
    public String location;
    public String pictureUrl;
    public String detailUrl;
    public boolean bFullScreen;
    public boolean canClose;
    /** 1 关闭后不再显示 */
    public int closeType;

    public CommonAd() {
    }

    /**
     * Every field is read with an opt accessor, so a missing key yields an empty string, false or
     * 0 instead of an exception.
     */
    public CommonAd(JSONObject json) {
        key = json.optString("key");
        title = json.optString("title");
        location = json.optString("location");
        pictureUrl = json.optString("pictureUrl");
        detailUrl = json.optString("detailUrl");
        bFullScreen = json.optBoolean("bFullScreen");
        canClose = json.optBoolean("canClose");
        closeType = json.optInt("closeType");
    }
}
