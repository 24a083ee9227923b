/*
 * Asks for the message read list changed since lastUpdateTime, setting mode 2 and type 1 and
 * building its body in getPureJSON, while getParams returns null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MessageReadListRequest extends Request{

    private String lastUpdateTime;

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public void genMetaData() {
        setMode(2);
       setTypeAndAction(1, "ecLite/convers/messageReadList.action");
    }
    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // A null lastUpdateTime makes put remove the key, so the body then holds only useMS.
        jsonObject.put("lastUpdateTime", lastUpdateTime);
        jsonObject.put("useMS", true);
        return jsonObject;
    }

}
