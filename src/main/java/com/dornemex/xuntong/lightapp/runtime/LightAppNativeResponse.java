/*
 * Holds the outcome of one bridge call, success by default until fail is called, and encode turns
 * it into the JSON string passed to the page's callback.
 */
package com.dornemex.xuntong.lightapp.runtime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生调用的结果，编码后交给 JS 桥的回调：
 * {"success":"true|false","error":"...","errorCode":0,"data":{...}}
 */
public class LightAppNativeResponse {

    private boolean success = true;
    private String error = "";
    private int errorCode;
    private JSONObject data;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * 调用失败
     */
    public void fail(String error) {
        success = false;
        this.error = error;
    }

    /**
     * @return 结果 JSON 字符串
     */
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            // success is written as the string "true" or "false", not a JSON boolean; a null error
            // or data goes out as "" and {} so the page always gets every key.
            json.put("success", String.valueOf(success));
            json.put("error", error == null ? "" : error);
            json.put("errorCode", errorCode);
            json.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // 键值均为合法值，不会发生
        }
        return json.toString();
    }
}
