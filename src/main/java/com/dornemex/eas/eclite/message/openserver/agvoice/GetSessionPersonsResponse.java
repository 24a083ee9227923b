/*
 * Decodes a reply whose data field holds a JSON object encoded as a string, keeping an online
 * count and a de-duplicated list of person ids. Both stay at their defaults, 0 and an empty list,
 * when the matching keys are missing.
 */
package com.dornemex.eas.eclite.message.openserver.agvoice;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSessionPersonsResponse extends Response {
    private int onlineCount;
    private ArrayList<String> personId = new ArrayList();
    @Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        // data is read as a string and then parsed again, so a missing key or text that is not a
        // JSON object throws JSONException.
        String strData = bodyJson.getString("data");
        JSONObject data = new JSONObject(strData);
        if (data != null) {
            if (data.has("onlineCount")){
                onlineCount = data.optInt("onlineCount");
            }
            if (data.has("personInfo")){
                JSONArray personInfo = data.optJSONArray("personInfo");
                if (personInfo != null){
                    for (int i = 0; i < personInfo.length(); i++) {
                        String item = personInfo.getString(i);
                        // Entries isStickBlank reports and repeats are skipped, keeping first-seen
                        // order: ["a", "", "a", "b"] yields [a, b]. The contains check makes each
                        // step linear in the list size.
                        if ((StringUtils.isStickBlank(item))||(personId.contains(item)))
                            continue;
                        else
                        personId.add(item);
                    }
                }
            }
        }
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show in this response.
     */
    public ArrayList<String> getPersonIds() {
        return personId;
    }
}
