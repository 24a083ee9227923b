/*
 * Decodes a group call's state from the response's data object into fields exposed by getters and
 * setters. When data is absent or null, decodeBody leaves every field at its Java default, so
 * status reads 0 rather than the parsed default of 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class MCallResponse extends Response{

    private String groupId;

    private int status;

    private long mCallStartTime;

    private String channelId;

    private String mCallCreator;

    private int micDisable;//0:开启,1:关闭

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        if(bodyJSON.has("data") && !bodyJSON.isNull("data")){
            JSONObject data = bodyJSON.getJSONObject("data");
            groupId = data.optString("groupId");
            // Falls back to 1 only when data exists but lacks status.
            status = data.optInt("status",1);
            // The JSON key is mcallStartTime, with a lowercase c, unlike the field name.
            mCallStartTime = data.optLong("mcallStartTime",0L);
            channelId = data.optString("channelId");
            // Unlike the other keys, a missing mcallCreator throws a JSONException out of
            // decodeBody, after the fields above are already set.
            mCallCreator = data.getString("mcallCreator");
            micDisable = data.optInt("micDisable",0);
        }

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getmCallStartTime() {
        return mCallStartTime;
    }

    public void setmCallStartTime(long mCallStartTime) {
        this.mCallStartTime = mCallStartTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getmCallCreator() {
        return mCallCreator;
    }

    public void setmCallCreator(String mCallCreator) {
        this.mCallCreator = mCallCreator;
    }

    public int getMicDisable() {
        return micDisable;
    }

    public void setMicDisable(int micDisable) {
        this.micDisable = micDisable;
    }
}
