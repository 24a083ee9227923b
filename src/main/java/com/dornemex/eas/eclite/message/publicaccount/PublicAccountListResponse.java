/*
 * Replaces the cached public accounts with those in the reply's data array, parsing each entry
 * into a PersonDetail, logging it and inserting or updating it in PublicAccountCacheItem.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountListResponse extends Response {
    @Override
    protected void decodeBody(JSONObject bodyJson) throws Exception {
        JSONArray dataArray = bodyJson.getJSONArray("data");
        // The cache is cleared only when the reply lists at least one account, so an empty array
        // keeps the old entries instead of wiping them.
        if (dataArray.length() > 0) {
            PublicAccountCacheItem.deleteAll();
        }
        for (int i = 0; i < dataArray.length(); i++) {
            LogUtil.e("PublicAccountList", "" + dataArray.getJSONObject(i));
            PersonDetail person = PersonDetail.parse(dataArray.getJSONObject(i));
            PublicAccountCacheItem.insertOrUpdate(person);
        }
    }
}
