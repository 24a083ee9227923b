/*
 * Models a work circle (company, team or community) and keeps a process-wide cache of circles
 * grouped by type. constructNetworks turns a JSON array into Network objects, addNetworks replaces
 * the whole cache with such a list, and getNetwroks reads either one type or all of them. Both
 * cache methods lock on the CACHE map itself.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作圈（网络）：公司、团队或社区，/network/tree_list.json 返回
 */
public class Network extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TYPE_ALL = "ALL";

    /** 按类型（COMPANY、TEAM、COMMUNITY）缓存的工作圈 */
    public static final Map<String, List<Network>> CACHE = new HashMap<String, List<Network>>();

    public String id;
    public String name;
    public String sub_domain_name;
    /** COMPANY、TEAM、COMMUNITY */
    public String type;
    /** "1" 可以进入 */
    public String isALLowInto;
    public Integer message_count = 0;

    public Network(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        sub_domain_name = json.optString("sub_domain_name");
        type = json.optString("type");
        // A missing isALLowInto is read as "1", so circles default to enterable.
        isALLowInto = json.optString("isALLowInto", "1");
        message_count = json.optInt("message_count");
    }

    /**
     * A null array is an error, but non-object entries are skipped silently, so the result may be
     * shorter than the array.
     */
    public static List<Network> constructNetworks(JSONArray array) throws WeiboException {
        if (array == null) {
            throw new WeiboException("network list is null");
        }
        List<Network> list = new ArrayList<Network>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(new Network(obj));
            }
        }
        return list;
    }

    /** 按类型放入缓存 */
    public static void addNetworks(List<Network> networks) {
        synchronized (CACHE) {
            // Clearing first makes each call a full replacement rather than a merge; circles
            // absent from the new list disappear from the cache.
            CACHE.clear();
            for (Network n : networks) {
                List<Network> list = CACHE.get(n.type);
                if (list == null) {
                    list = new ArrayList<Network>();
                    CACHE.put(n.type, list);
                }
                list.add(n);
            }
        }
    }

    /** 缓存中某一类型的工作圈，ALL 为全部 */
    public static List<Network> getNetwroks(String type) {
        // A new list is built on every call, so callers can change it without altering the cache.
        // An unknown type gives an empty list.
        List<Network> rtn = new ArrayList<Network>();
        synchronized (CACHE) {
            if (TYPE_ALL.equals(type)) {
                for (List<Network> list : CACHE.values()) {
                    rtn.addAll(list);
                }
            } else if (CACHE.get(type) != null) {
                rtn.addAll(CACHE.get(type));
            }
        }
        return rtn;
    }

    public static Network fromCursor(Cursor cursor) {
        // Rebuilds the object from the stored json column with Gson rather than through the
        // JSONObject constructor. The stored keys must therefore match the Java field names.
        String json = cursor.getString(cursor.getColumnIndex("json"));
        return new Gson().fromJson(json, Network.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub_domain_name() {
        return sub_domain_name;
    }
}
