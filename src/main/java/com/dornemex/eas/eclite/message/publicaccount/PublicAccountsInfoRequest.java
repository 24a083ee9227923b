/*
 * Builds the publicAccountsInfo.action request in mode 2 with no form parameters and a JSON body
 * of account ids.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountsInfoRequest extends Request {
    public String ids = null;

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        // ids is JSON array text parsed here, so the text ["a","b"] gives {"ids":["a","b"]}; text
        // that is not a JSON array throws JSONException.
        data.put("ids", new JSONArray(ids));
        JSONObject rtn = new JSONObject(data);
        return rtn;
    }

    @Override
    public void genMetaData() {
        setMode(2);
        setTypeAndAction(1, "ecLite/convers/pubacct/publicAccountsInfo.action");
    }
}
