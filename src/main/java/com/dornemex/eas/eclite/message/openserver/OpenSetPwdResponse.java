/*
 * Turns the reply to a password-set call into an openId and two lists of Enterprise entries: one
 * from the "companys" array and one from "authstrCompanys". The framework decodes through the
 * decodeBody override, which lets JSON errors propagate to its caller. decodeParse is a static
 * alternative that builds a fresh instance from the same body shape, catches JSONException and
 * returns whatever was filled before the failure. Both append to the instance's lists in place,
 * and the getters hand back those same lists.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSetPwdResponse extends Response {
    private String openId;
    /**
     * Both lists start empty, so a reply without the matching array yields an empty list rather
     * than null.
     */
    private ArrayList<Enterprise> enterprises =  new ArrayList<Enterprise>();
    private ArrayList<Enterprise> enteringPrisesList = new ArrayList<Enterprise>();

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // When "data" is absent or blank the whole body is skipped, leaving openId null and both
        // lists empty.
        if (bodyJSON.has("data") && !StringUtils.isBlank(bodyJSON.getString("data"))) {
            JSONObject obj = bodyJSON.getJSONObject("data");
            this.openId = obj.optString("openId");
            if (obj.has("companys")) {
                JSONArray data = obj.getJSONArray("companys");
                for (int i = 0; i < data.length(); i++) {
                    // Each array element becomes one Enterprise, in array order; optString turns a
                    // missing id or name into an empty string, not null.
                    Enterprise e = new Enterprise();
                    JSONObject o = data.getJSONObject(i);
                    e.setId(o.optString("id"));
                    e.setName(o.optString("name"));
                    this.enterprises.add(e);
                }
            }
            // The JSON-null check lets a reply carry "authstrCompanys": null and still decode,
            // with enteringPrisesList left empty.
            if (obj.has("authstrCompanys") && !obj.isNull("authstrCompanys")) {
                JSONArray data = obj.getJSONArray("authstrCompanys");
                if(data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        Enterprise e = new Enterprise();
                        JSONObject o = data.getJSONObject(i);
                        e.setId(o.optString("id"));
                        e.setName(o.optString("name"));
                        enteringPrisesList.add(e);
                    }
                }
            }
        }

    }

    /**
     * A JSONException stops decoding where it occurs and is only logged. For example, if the third
     * "companys" entry is not an object, the first two stay in enterprises and "authstrCompanys"
     * is never read.
     */
    public static OpenSetPwdResponse decodeParse(JSONObject bodyJSON) {
        OpenSetPwdResponse response = new OpenSetPwdResponse();
        try {
            if (bodyJSON.has("data") && !StringUtils.isBlank(bodyJSON.getString("data"))) {
                JSONObject obj = bodyJSON.getJSONObject("data");
                if (obj.has("companys") && !obj.isNull("companys")) {
                    JSONArray data = obj.getJSONArray("companys");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            Enterprise e = new Enterprise();
                            JSONObject o = data.getJSONObject(i);
                            e.setId(o.optString("id"));
                            e.setName(o.optString("name"));
                            response.enterprises.add(e);
                        }
                    }
                }
                if (obj.has("authstrCompanys") && !obj.isNull("authstrCompanys")) {
                    JSONArray data = obj.getJSONArray("authstrCompanys");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            Enterprise e = new Enterprise();
                            JSONObject o = data.getJSONObject(i);
                            e.setId(o.optString("id"));
                            e.setName(o.optString("name"));
                            response.enteringPrisesList.add(e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e("OpenSetPwdResponse", "OpenSetPwdResponse:" + e.getMessage());
        }
        // Always returns a non-null response, even when decoding failed early.
        return response;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Returns the live list, so changes a caller makes are seen by later callers.
     */
    public ArrayList<Enterprise> getEnterprises() {
        return enterprises;
    }

    public ArrayList<Enterprise> getEnteringPrises() {
        return enteringPrisesList;
    }

    /**
     * Replaces only the "companys" list; the "authstrCompanys" list and openId stay as decoded.
     */
    public void setEnterprises(ArrayList<Enterprise> enterprises) {
        this.enterprises = enterprises;
    }
}
