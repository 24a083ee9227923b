/*
 * Parses the reply's "data" object into a RecMessageItem held in msgInfo.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class MsgInfoResponse extends Response {

    /**
     * This stays null unless decodeBody finds a data object, including when "data" is missing or
     * not an object, so callers must check for null.
     */
    public RecMessageItem msgInfo =null;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.optJSONObject("data");
        if(data!=null){
            msgInfo = RecMessageItem.parse(data);
            if(msgInfo.msgType ==4){//类型为4的消息直接设置状态为1
                msgInfo.status = 1;
            }
        }
    }
    
}
