/*
 * Decodes the registration reply by logging the raw body and reading two strings from data. These
 * are the recommend value and the receivedTokenType value, and both are exposed through getters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONObject;

public class RegisterDeviceResponse extends Response {

    /**
     * Both fields start as empty strings and are replaced by decodeBody.
     */
    private String recommendType = "";
    private String receiveType = "";

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        LogUtil.i("dalvikvm-T9", bodyJSON.toString());
        JSONObject jsonObject = bodyJSON.getJSONObject("data");
        // Both keys are read with getString, so a reply missing either one throws out of
        // decodeBody.
        recommendType = jsonObject.getString("recommend");
        receiveType = jsonObject.getString("receivedTokenType");
        if(!StringUtils.isBlank(recommendType)){
            setRecommendType(recommendType);
        }
    }

    private void setRecommendType(String recommendType){
        this.recommendType = recommendType;
    }

    public String getRecommendType(){
        return this.recommendType;
    }

    public String getReceiveType(){
        return this.receiveType;
    }

    private void setReceiveType(String receiveType){
        this.receiveType = receiveType;
    }
}
