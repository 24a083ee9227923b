/*
 * One device contact offered for invitation, with a checked flag for selection and an invited
 * flag. getNumberFixed normalises the number, and getInvitedMobilesArray turns a selection into
 * the JSON array sent with an invite, using that normalised number.
 */
package com.dornemex.eas.eclite.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录中的联系人（按手机号邀请同事时使用）
 */
public class PhonePeople {

    private String id;
    private String name;
    private String number;
    private String sort_key;
    private boolean checked;
    /** 已邀请 */
    public boolean isInvited;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /** 去掉空格、横线和国家码后的号码 */
    public String getNumberFixed() {
        if (number == null) {
            return null;
        }
        // Only spaces and hyphens are removed and only a leading +86 is cut, so "+86
        // 138-0000-0000" becomes "13800000000", while brackets or a leading 0086 are left as they
        // are.
        String n = number.replace(" ", "").replace("-", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        }
        return n;
    }

    public void setSort_key(String sort_key) {
        this.sort_key = sort_key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static boolean ifSameNumber(String a, String b) {
        // Plain equality with no normalisation, and two nulls are not treated as the same number.
        return a != null && a.equals(b);
    }

    /**
     * 邀请请求的参数：[{"name":..,"mobile":..}]，没有联系人时返回null
     */
    public static JSONArray getInvitedMobilesArray(ArrayList<PhonePeople> contacts) {
        // Both null and empty input return null, not an empty array.
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        JSONArray arr = new JSONArray();
        try {
            for (PhonePeople pp : contacts) {
                JSONObject obj = new JSONObject();
                // A null name is sent as an empty string, and mobile carries the normalised
                // number.
                obj.put("name", pp.name == null ? "" : pp.name);
                obj.put("mobile", pp.getNumberFixed());
                arr.put(obj);
            }
        } catch (JSONException e) {
            // Any put failure discards the partial array and returns null.
            return null;
        }
        return arr;
    }
}
