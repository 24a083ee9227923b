/*
 * Describes the latest app version read from a version JSON object. constructResponse copies each
 * key into a new instance and returns null for null input.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/**
 * 版本信息：服务端 /res/client/android/android.json 与应用内 res/raw/android.json 格式相同
 * {"buildNo":"100","version":"1.0","versionCode":"1","url":..,"desc":..,"commentUrl":..,"isHaveNewLevel":false}
 */
public class Version {

    /** 构建号，比较新旧用 */
    public String lastestBuildNo;
    public String lastestVersion;
    public String lastestVersionCode;
    /** 安装包下载地址 */
    public String lastestVersionFileUrl;
    public String desc;
    /** 评价页地址 */
    public String commentUrl;
    /** 是否有新等级（强制升级） */
    public boolean isHaveNewLevel;

    /** json 为空时返回null */
    public static Version constructResponse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Version v = new Version();
        // Keys map to differently named fields; e.g. buildNo fills lastestBuildNo and url fills
        // lastestVersionFileUrl. Missing keys give empty strings, and a missing isHaveNewLevel
        // gives false.
        v.lastestBuildNo = json.optString("buildNo");
        v.lastestVersion = json.optString("version");
        v.lastestVersionCode = json.optString("versionCode");
        v.lastestVersionFileUrl = json.optString("url");
        v.desc = json.optString("desc");
        v.commentUrl = json.optString("commentUrl");
        v.isHaveNewLevel = json.optBoolean("isHaveNewLevel");
        return v;
    }
}
