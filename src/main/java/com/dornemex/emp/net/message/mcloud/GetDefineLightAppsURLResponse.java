/*
 * Turns the data array into ChatBottomMenu items, one per element in array order, and exposes them
 * through getList.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.ChatBottomMenu;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDefineLightAppsURLResponse extends Response {

    private List<ChatBottomMenu> list = new ArrayList<ChatBottomMenu>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        if (!bodyJSON.isNull("data")) {
            // If data is sent as an empty string, parsing stops early and the list stays empty.
            if (bodyJSON.optString("data").length() == 0)
                return;
            JSONArray jsonArray = bodyJSON.optJSONArray("data");
            JSONObject jsonObject = null;
            ChatBottomMenu lightAppInfo = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                lightAppInfo = new ChatBottomMenu();
                lightAppInfo.setGroupTitle(jsonObject.optString("groupTitle"));
                lightAppInfo.setPicUrl(jsonObject.optString("picUrl"));
                lightAppInfo.setUrl(jsonObject.optString("url"));
                // Key names differ from the setters: titleBgColor feeds the title bar color,
                // titlePbColor the progress color, and title the light app title. Absent keys
                // become empty strings through optString.
                lightAppInfo.setTitleBarColor(jsonObject.optString("titleBgColor"));
                lightAppInfo.setProcColor(jsonObject.optString("titlePbColor"));
                lightAppInfo.setLightAppTitle(jsonObject.optString("title"));
                list.add(lightAppInfo);
            }
        }
    }

    public List<ChatBottomMenu> getList() {
        return list;
    }

}
