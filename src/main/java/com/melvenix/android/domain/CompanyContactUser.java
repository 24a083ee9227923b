/*
 * Turns a JSON array of company members or admins into records holding an id, a name and a photo
 * address, each a plain public string.
 */
package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司的成员或管理员
 */
public class CompanyContactUser {

    public String id;
    public String name;
    public String photoUrl;

    /**
     * Entries that are not JSON objects are skipped, and a missing key becomes an empty string
     * from optString, so the list keeps array order minus the skipped slots.
     */
    public static List<CompanyContactUser> getUsers(JSONArray array) {
        List<CompanyContactUser> users = new ArrayList<CompanyContactUser>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                CompanyContactUser u = new CompanyContactUser();
                u.id = obj.optString("id");
                u.name = obj.optString("name");
                u.photoUrl = obj.optString("photoUrl");
                users.add(u);
            }
        }
        return users;
    }
}
