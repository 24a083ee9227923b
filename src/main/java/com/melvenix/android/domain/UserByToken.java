/*
 * Holds the inviter named by an invite token: username, photo path and company name, read from
 * JSON.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 邀请链接中的邀请人（/invite/c/getUserByToken 返回）
 */
public class UserByToken implements Serializable {

    private static final long serialVersionUID = 1L;

    public String username;
    public String photoPath;
    public String companyName;

    public UserByToken(JSONObject json) throws WeiboException {
        // Null input throws, so no inviter is ever built with all fields unset.
        if (json == null) {
            throw new WeiboException("user is null");
        }
        username = json.optString("username");
        photoPath = json.optString("photoPath");
        companyName = json.optString("companyName");
    }
}
