/*
 * Holds the public-account part of an update check. parse builds it from JSON, so a missing key
 * gives false for flag and an empty string for the text fields.
 */
package com.dornemex.eas.eclite.model;

import org.json.JSONObject;

/**
 * 公共号列表是否需要更新（needUpdate 返回的 pubAccount 部分）
 */
public class PublicAccountNeedUpdateInfo {

    public boolean flag;
    public String lastUpdateTime;
    /** 需要更新的公共号id，逗号分隔 */
    public String ids;

    public static PublicAccountNeedUpdateInfo parse(JSONObject json) {
        PublicAccountNeedUpdateInfo rtn = new PublicAccountNeedUpdateInfo();
        rtn.flag = json.optBoolean("flag");
        rtn.lastUpdateTime = json.optString("lastUpdateTime");
        rtn.ids = json.optString("ids");
        return rtn;
    }
}
