/*
 * Represents a feed user, built from a server user object, from the saved login data for the
 * current user, or from a stored json column with Gson. String fields default to empty strings, so
 * a user built with no data holds empty strings rather than nulls. constructUser parses a whole
 * list, either from a raw {"users":[...]} string or from an array.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博（snsapi）用户
 */
public class User extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String screenName = "";
    public String profileImageUrl = "";
    public String email = "";
    public String department = "";
    public String jobTitle = "";
    public String companyName = "";
    /** 用户所在网络（工作圈）的域，即请求路径中的网络 */
    public String userDomain = "";
    public int partnerType;
    private String defaultNetworkType = "";
    private boolean publicUser;
    private boolean teamUser;

    public User() {
    }

    public User(JSONObject json) throws WeiboException {
        // A null object keeps the empty-string defaults instead of throwing.
        if (json != null) {
            constructJson(json);
        }
    }

    /**
     * 由登录结果（ShellContextParamsModule 中保存的登录 data）构造当前用户，
     * 没有登录 data 时用开放平台身份信息
     */
    public User(ShellContextParamsModule params) {
        JSONObject data;
        try {
            // Unparseable or absent login data falls back to an empty object, so each field below
            // takes its fallback from params or an empty string.
            data = new JSONObject(params.getData());
        } catch (Exception e) {
            data = new JSONObject();
        }
        id = data.optString("wbUserId");
        // Each key falls back to params only when it is absent from data; e.g. data without name
        // takes getOpen_name(), while data holding an empty name keeps the empty string.
        name = data.optString("name", params.getOpen_name());
        // In this path screenName simply mirrors name.
        screenName = name;
        profileImageUrl = data.optString("photoUrl", params.getOpen_photoUrl());
        email = data.optString("bindedEmail");
        companyName = data.optString("companyName", params.getOpen_companyName());
        userDomain = data.optString("wbNetworkId");
        partnerType = data.optInt("partnerType", params.getPartnerType());
    }

    private void constructJson(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        // screen_name falls back to the name read just above, so these two lines must stay in this
        // order.
        screenName = json.optString("screen_name", name);
        profileImageUrl = json.optString("profile_image_url");
        email = json.optString("email");
        department = json.optString("department");
        jobTitle = json.optString("jobTitle");
        companyName = json.optString("companyName");
        userDomain = json.optString("domain");
        partnerType = json.optInt("partnerType");
        defaultNetworkType = json.optString("defaultNetworkType");
        publicUser = json.optBoolean("publicUser");
        teamUser = json.optBoolean("teamUser");
    }

    /**
     * 解析 {"users":[...]} 形式的用户列表
     */
    public static List<User> constructUser(String str) throws WeiboException {
        try {
            // A missing users key gives null, which the array overload turns into an empty list.
            // Malformed text becomes a WeiboException carrying the raw string.
            return constructUser(new JSONObject(str).optJSONArray("users"));
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage() + ":" + str, e);
        }
    }

    public static List<User> constructUser(JSONArray list) throws WeiboException {
        List<User> users = new ArrayList<User>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // Non-object entries become empty users rather than being skipped, because
                // optJSONObject returns null and the constructor accepts it.
                users.add(new User(list.optJSONObject(i)));
            }
        }
        return users;
    }

    public static User fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        // Gson matches the Java field names, such as screenName and userDomain, not the server
        // keys screen_name and domain.
        return new Gson().fromJson(json, User.class);
    }

    public String getId() {
        return id;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getDepartment() {
        return department;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getDefaultNetworkType() {
        return defaultNetworkType;
    }

    public void setDefaultNetworkType(String defaultNetworkType) {
        this.defaultNetworkType = defaultNetworkType;
    }

    /** 是否为公共（外部）用户 */
    public boolean getPublicUser() {
        return publicUser;
    }

    public void setPublicUser(boolean publicUser) {
        this.publicUser = publicUser;
    }

    /** 是否为团队用户 */
    public boolean getTeamUser() {
        return teamUser;
    }
}
