/*
 * Asks for a single message's info by sending groupId and msgId as a pure JSON body to
 * "ecLite/convers/notrace/msgInfo", with mode 2 and type 1. Because pure JSON mode is on,
 * getParams returns null and the body comes from getPureJSON.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MsgInfoRequest extends Request {
    
    public MsgInfoRequest() {
    }
    public String groupId;
    public String msgId;
    
    @Override
    public void genMetaData() {
        setMode(2);
        setTypeAndAction(1, "ecLite/convers/notrace/msgInfo");
    }

    @Override
    public boolean isPureJSONRequestMode() {
        return true;
    }
    
    @Override
    public Pair[] getParams() {

        return null;
    }
    
    @Override
    public JSONObject getPureJSON() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // putOpt skips null values, so an unset groupId or msgId is left out of the body rather
        // than sent as null.
        jsonObject.putOpt("groupId",  this.groupId);
        jsonObject.putOpt("msgId",  this.msgId);
        return jsonObject;
    }
}
