/*
 * Groups advertisements by module and parses the server's module list into these groups.
 */
package com.dornemex.eas.eclite.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 某个广告位（module）下的广告
 */
public class CommonAdList {

    public String module;
    /**
     * Starts as an empty list, so a module with no ads still has a list to iterate.
     */
    public List<CommonAd> ads = new ArrayList<CommonAd>();

    /**
     * 解析 [{"module":..,"ads":[...]}]
     */
    public static List<CommonAdList> getAdList(JSONArray array) {
        List<CommonAdList> list = new ArrayList<CommonAdList>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Array elements that are not objects, such as a number, are skipped without error.
            if (obj == null) {
                continue;
            }
            CommonAdList item = new CommonAdList();
            item.module = obj.optString("module");
            JSONArray ads = obj.optJSONArray("ads");
            // A missing ads array still adds the module with an empty list; for
            // [{"module":"a"},{"module":"b","ads":[{},1]}], the result is a with no ads and b with
            // one ad, because the 1 is dropped.
            if (ads != null) {
                for (int j = 0; j < ads.length(); j++) {
                    JSONObject ad = ads.optJSONObject(j);
                    if (ad != null) {
                        item.ads.add(new CommonAd(ad));
                    }
                }
            }
            list.add(item);
        }
        return list;
    }
}
