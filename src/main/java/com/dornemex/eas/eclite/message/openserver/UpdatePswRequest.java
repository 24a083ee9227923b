/*
 * Sets a new password for the account that the given token identifies. In the pure JSON body the
 * password is encoded with ShellUtils.encodeLoginInfo, keyed by the token, before it is sent.
 * isPureJSONRequestMode returns true, so the encoded JSON form is the one selected.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

import org.json.JSONObject;

public class UpdatePswRequest extends Request {
    private String token;

    private String password;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "/openaccess/user/update/password");
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        // The token feeds the encoding, so it must be set before the body is built, and changing
        // it changes the encoded password.
        jsonObject.put("password", ShellUtils.encodeLoginInfo(token,password));
        return jsonObject;
    }

    @Override
    public Pair[] getParams() {
        // Unlike getPureJSON, this passes password as given, without encoding.
        return Pair.p("token", token).p("password", password).get();
    }
}
