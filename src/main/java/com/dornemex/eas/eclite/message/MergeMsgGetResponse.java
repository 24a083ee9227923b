/*
 * Decodes the data array of a merged message into ChatRecord objects, one per element, appended to
 * mMarkInfoList in array order.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.ChatRecord;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeMsgGetResponse extends Response {

    public List<ChatRecord> mMarkInfoList = new ArrayList<ChatRecord>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // Returns with the list untouched when data is absent, null or an empty string.
        if(bodyJSON.isNull("data") || bodyJSON.optString("data").length() == 0)
            return;
        JSONArray markInfoListJson = bodyJSON
                .getJSONArray("data");
        for (int index = 0; index < markInfoListJson.length(); index++) {
            // Each element must be a JSON object, or the cast throws.
            mMarkInfoList.add(new ChatRecord(
                    (JSONObject) markInfoListJson.get(index)));
        }
    }
}
