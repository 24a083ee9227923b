/*
 * Reads one check-in point from a JSON object into public fields, defaulting missing numbers to 0
 * and missing strings to empty.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到点（/attendance/listAttendanceSets.json 返回）
 */
public class CheckPointInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public double lat;
    public double lng;
    public String positionName;
    /** 别名 */
    public String positionNameRemark;
    public String address;
    /** 签到范围（米） */
    public int offset;
    /** 上班起|上班止|下班起|下班止|范围 */
    public String attendanceTimes;
    /** 关联的 WiFi：ssid|bssid，多个用逗号分隔 */
    public String wifis;

    public CheckPointInfo(JSONObject json) {
        // No null check is made, so the caller must pass a non-null object.
        id = json.optString("id");
        // A missing coordinate becomes 0, so a point lacking both sits at 0,0.
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        positionName = json.optString("positionName");
        positionNameRemark = json.optString("positionNameRemark");
        address = json.optString("address");
        // A missing range becomes 0.
        offset = json.optInt("offset");
        attendanceTimes = json.optString("attendanceTimes");
        wifis = json.optString("wifis");
    }
}
