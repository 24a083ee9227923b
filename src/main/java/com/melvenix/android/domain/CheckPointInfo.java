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

    public CheckPointInfo(JSONObject json) {
        id = json.optString("id");
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        positionName = json.optString("positionName");
        positionNameRemark = json.optString("positionNameRemark");
    }
}
