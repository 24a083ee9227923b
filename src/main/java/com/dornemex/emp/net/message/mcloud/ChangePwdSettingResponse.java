/*
 * Decodes the password-complexity settings from the data object into three strings: a message, a
 * pattern and an on/off flag. All three are kept as strings and exposed through plain getters and
 * setters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class ChangePwdSettingResponse extends Response {
    private String complexPwdMsg;
    /**
     * Holds the pattern exactly as sent; this class never compiles it or checks input against it.
     */
    private String complexPwdRegex;
    private String isOpenComplexPwd;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        // optString returns an empty string, not null, for a missing key, so each getter gives ""
        // rather than null for a key that data lacks.
        if (null != bodyJSON) {
            JSONObject jsonObject = bodyJSON.optJSONObject("data");
            complexPwdMsg =jsonObject.optString("complexPwdMsg");
            complexPwdRegex = jsonObject.optString("complexPwdRegex");
            isOpenComplexPwd = jsonObject.optString("isOpenComplexPwd");
        }
    }

    public String getComplexPwdMsg() {
        return complexPwdMsg;
    }

    public void setComplexPwdMsg(String complexPwdMsg) {
        this.complexPwdMsg = complexPwdMsg;
    }

    public String getComplexPwdRegex() {
        return complexPwdRegex;
    }

    public void setComplexPwdRegex(String complexPwdRegex) {
        this.complexPwdRegex = complexPwdRegex;
    }

    public String getIsOpenComplexPwd() {
        return isOpenComplexPwd;
    }

    public void setIsOpenComplexPwd(String isOpenComplexPwd) {
        this.isOpenComplexPwd = isOpenComplexPwd;
    }
}
