/*
 * Request that creates one merged message from a list of message ids in a group. It sends a pure
 * JSON body instead of pairs: isPureJSONRequestMode returns true and getPureJSON builds the
 * object, so getParams returns null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeMsgCreateRequest extends Request {

    /**
     * Callers add ids directly; the JSON array keeps the list's order.
     */
    public List<String> msgIds = new LinkedList<String>();

    /**
     * 群id
     */
    public String groupId;

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("mergeMsgIds", new JSONArray(msgIds));
        data.put("groupId", groupId);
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
        setTypeAndAction(3, "msgassist/message/merge/create.json");
    }


}
