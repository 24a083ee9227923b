/*
 * Parses the check-in visibility response into two Group lists and an error message. A missing
 * array yields an empty list, so callers get lists, never null.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到可见范围（/attendance/list_group.json）：已选的小组和未选的小组，id 为 -1 的是全公司
 */
public class Attendance {

    private ArrayList<Group> groups = new ArrayList<Group>();
    private ArrayList<Group> unGroups = new ArrayList<Group>();
    private String errorMessage;

    public Attendance(JSONObject json) throws WeiboException {
        // A null response is an error, not an empty result.
        if (json == null) {
            throw new WeiboException("attendance is null");
        }
        // A missing key gives an empty string here, not null.
        errorMessage = json.optString("errorMessage");
        groups = parseGroups(json.optJSONArray("groups"));
        unGroups = parseGroups(json.optJSONArray("unGroups"));
    }

    private static ArrayList<Group> parseGroups(JSONArray array) throws WeiboException {
        ArrayList<Group> list = new ArrayList<Group>();
        // A missing or non-array value gives an empty list. An element that is not an object
        // reaches the Group constructor as null.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(new Group(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * The internal list itself is returned, so changes made by the caller show up in this object.
     */
    public ArrayList<Group> getGroups() {
        return groups;
    }

    public ArrayList<Group> getUnGroups() {
        return unGroups;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
