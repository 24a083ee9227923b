/*
 * Builds the ad-list request. It always sends the location, which defaults to "all", and adds the
 * caller's open eid and openid only when an account is logged in.
 */
package com.dornemex.emp.net.message.mcloud;

import android.text.TextUtils;

import com.melvenix.android.util.AccountUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import org.json.JSONObject;

/**
 * 获取广告列表
 *
 */
public class AdsRequest extends RequsetWithAppkeyAndSignature {
    private String openid, eid;
    public String location = "all";

    @Override
    public Pair[] getParams() {
        Pair.PairGen pg = Pair.p("location", location);
        // A logged-out user sends only the location.
        if (!AccountUtil.hasLoginedAccount()) {
            return pg.get();
        }

        // eid and openid are each added only when non-empty, so either or both may be left out.
        if (!TextUtils.isEmpty(Me.get().open_eid))
            pg.p("eid", Me.get().open_eid);
        if (!TextUtils.isEmpty(Me.get().openId))
            pg.p("openid", Me.get().openId);

        return pg.get();
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so a missing openId or open_eid simply
        // leaves that field out of the JSON.
        json.put("openid", Me.get().openId);
        json.put("eid", Me.get().open_eid);
        json.put("location", location);
        return json;
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return false;
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(3, "openapi/client/v1/adware/rest/ad/ads.json");
    }
}
