/*
 * Holds the fields of one company with no parsing or logic. `users` and `managers` each sit next
 * to a raw JSONArray, and nothing in this class keeps each pair in sync.
 */
package com.melvenix.android.domain;

import java.util.List;

import org.json.JSONArray;

/**
 * 可加入或已申请的公司（工作圈）
 */
public class CompanyContact {

    public String networkId;
    public String networkName;
    public String networkPhotoUrl;
    public String usercount;
    public String applydata;
    public String sendmsguserids;
    public int hitcount;
    public boolean joinable;
    public List<CompanyContactUser> users;
    public JSONArray usersJson;
    public List<CompanyContactUser> managers;
    public JSONArray managersJson;
    public String regdate;
    public String unstatus;
    public String applyExtraContent;
    /**
     * Stored as an int, not a boolean.
     */
    public int selected;
}
