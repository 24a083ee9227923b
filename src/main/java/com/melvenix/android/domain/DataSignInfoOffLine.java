/*
 * Stores a sign-in request that could not be sent as a record of its endpoint, its parameters and
 * the day it was saved. The record can be read back from a cursor's JSON column and replayed
 * later. The clock-in time lives inside the parameter map, and the getters read it from there.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.network.HttpClientKDBasePostPacket;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oauth.signpost.http.HttpParameters;

/**
 * 无网络时保存的签到，联网后按原接口和参数重新提交
 */
public class DataSignInfoOffLine extends BaseType {

    public String id;
    /** 保存日期（yyyy-MM-dd），按天查询 */
    public String saveDate;
    /** 签到接口 */
    public String interfaceUrl;
    /** 签到请求的参数 */
    public Map<String, String> params = new HashMap<String, String>();
    /** 拍照签到的图片 */
    public List<StatusAttachment> attachment;

    /**
     * 由未能发出的签到请求生成离线记录
     */
    public static DataSignInfoOffLine saveDataSignInfoOffline(HttpClientKDBasePostPacket request) {
        DataSignInfoOffLine data = new DataSignInfoOffLine();
        // A random UUID keeps each offline record distinct, even when two are saved in the same
        // millisecond.
        data.id = UUID.randomUUID().toString();
        data.saveDate = DateUtil.date2String(new Date(), DateUtil.DEFAULT_DATE_FORMAT);
        data.interfaceUrl = request.getBranchesInterface();
        HttpParameters httpParams = request.getPostParams();
        if (httpParams != null) {
            for (String key : httpParams.keySet()) {
                // Only the first value of each key is kept, so a key that was sent twice loses its
                // later values.
                data.params.put(key, httpParams.getFirst(key));
            }
        }
        // A request that already carried a clock-in time keeps it; otherwise the save moment in
        // milliseconds is used, so every record built here has a value for getClockInTime.
        if (!data.params.containsKey("clockInTime")) {
            data.params.put("clockInTime", String.valueOf(System.currentTimeMillis()));
        }
        return data;
    }

    public static DataSignInfoOffLine fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, DataSignInfoOffLine.class);
    }

    /** 签到时间（毫秒） */
    public long getClockInTime() {
        // Throws NumberFormatException when the key is missing or not a number, for example in a
        // record deserialized without it.
        return Long.parseLong(params.get("clockInTime"));
    }

    /** 签到时备注的地点 */
    public String getRemark() {
        return params.get("remark");
    }
}
