/*
 * Decodes an auth-token reply into an optional homePage string and an optional ExtraData holder
 * that keeps the raw extraData object next to three parsed values. A missing, JSON null or empty
 * data entry leaves both fields null. Inside data, each key is read only when present, so an
 * absent key keeps its default.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class AuthTokenResponse extends Response {

    private String homePage;
    private ExtraData extraData;
    /**
     * Defaults apply to keys missing from extraData: tab 0, an empty searchSummary and
     * hasOrgPermission true. plainObject holds the whole source object, so keys not parsed here
     * can still be reached.
     */
    public static class ExtraData {
        public int tab;
        public String searchSummary = "";
        public boolean hasOrgPermission = true; // 是否有组织权限
        public JSONObject plainObject;
    }

    public AuthTokenResponse() {
    }

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // The length test also skips a data entry given as an empty string, which getJSONObject
        // would reject.
        if (!bodyJSON.isNull("data") && bodyJSON.optString("data").length() != 0) {
            JSONObject obj = bodyJSON.getJSONObject("data");
            if (obj.has("homePage")) {
                homePage = obj.getString("homePage");
            }
            // extraData is built only when the key is present and not JSON null; otherwise
            // getExtraData returns null.
            if (obj.has("extraData")&& !obj.isNull("extraData")) {
                JSONObject extraData = obj.getJSONObject("extraData");
                if (null != extraData) {
                    this.extraData = new ExtraData();
                    this.extraData.plainObject = extraData;
                    if (extraData.has("tab")) {
                        int tab = extraData.getInt("tab");
                        this.extraData.tab = tab;
                    }
                    if (extraData.has("searchSummary")) {
                        this.extraData.searchSummary = extraData.getString("searchSummary");
                    }
                    if (extraData.has("hasOrgPermission")) {
                        this.extraData.hasOrgPermission = extraData.getBoolean("hasOrgPermission");
                    }
                }
            }
        }
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }
}
