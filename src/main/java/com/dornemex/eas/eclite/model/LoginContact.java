/*
 * Serializable name, type and value triple, built from JSON by parse.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录人自己维护的联系方式
 */
public class LoginContact implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String type;
    public String value;

    public static LoginContact parse(JSONObject json) {
        // Missing keys become empty strings through optString instead of throwing.
        LoginContact c = new LoginContact();
        c.name = json.optString("name");
        c.type = json.optString("type");
        c.value = json.optString("value");
        return c;
    }
}
