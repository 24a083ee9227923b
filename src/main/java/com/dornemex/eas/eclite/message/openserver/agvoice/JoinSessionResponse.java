/*
 * Decodes a reply holding a numeric uid inside its data object, leaving it 0 when the key is
 * absent.
 */
package com.dornemex.eas.eclite.message.openserver.agvoice;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class JoinSessionResponse extends Response {
    private int uId = 0;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // getJSONObject throws JSONException if data is missing or not an object.
        JSONObject data = bodyJSON.getJSONObject("data");
        if (data != null) {
            if (data.has("uid")) {
                uId = data.optInt("uid");
            }
        }
    }

    public int getuId() {
        return uId;
    }

}
