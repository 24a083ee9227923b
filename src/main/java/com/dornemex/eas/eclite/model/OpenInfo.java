/*
 * Setter-only container for an open-platform account record: id, token, contact details, login
 * name, picture and two times kept as strings. Values are stored as given with no checks, and the
 * class declares no getters or other behaviour.
 */
package com.dornemex.eas.eclite.model;

/**
 * 开放平台帐号信息（openserver 按 openId 查询）
 */
public class OpenInfo {

    private String id;
    private String token;
    private String email;
    private String phone;
    private String loginName;
    private String picture;
    /**
     * Both times are plain strings and are never parsed, so their format is whatever the caller
     * passes in.
     */
    private String createTime;
    private String lastUpdateTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
