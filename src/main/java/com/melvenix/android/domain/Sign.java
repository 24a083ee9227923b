/*
 * Represents one attendance check-in. It is parsed from server JSON or restored from a stored json
 * column with Gson, and the no-argument constructor leaves every field at its default.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 签到记录（/attendance/sign.json 返回）
 */
public class Sign extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** 签到时间（毫秒） */
    public long datetime;
    public String featureName;
    public double latitude;
    public double longitude;
    /** 拍照签到的图片id，逗号分隔 */
    public String photoIds;
    /** 分享到动态的内容 */
    public String content;
    public String mbShare;
    /** 离线签到，尚未提交 */
    public boolean isOffLine;

    public Sign() {
    }

    public Sign(JSONObject json) throws WeiboException {
        // A null object throws instead of producing an empty record.
        if (json == null) {
            throw new WeiboException("sign is null");
        }
        id = json.optString("id");
        // Server keys differ from the field names: time, featurename and photoId fill datetime,
        // featureName and photoIds. content, mbShare and isOffLine are not read here.
        datetime = json.optLong("time");
        featureName = json.optString("featurename");
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        photoIds = json.optString("photoId");
    }

    public static Sign fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, Sign.class);
    }

    public String getId() {
        return id;
    }
}
