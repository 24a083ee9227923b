/*
 * Request that fetches a merged message by its id, sending a pure JSON object with the single
 * mergeId key instead of parameter pairs, under mode 2 and type 3.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MergeMsgGetRequest extends Request {

    public String mergeId;

    @Override
    public Pair[] getParams() {
        // No pairs are built; the body comes from getPureJSON.
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("mergeId", mergeId);
        JSONObject rtn = new JSONObject(data);
        return rtn;
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }

    @Override
    public void genMetaData() {
        setMode(2);
        setTypeAndAction(3, "openapi/client/v1/msgassist/message/merge/get.json");
    }


}
