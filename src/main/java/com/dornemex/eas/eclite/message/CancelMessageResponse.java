/*
 * Decodes the data object of the reply into msgInfo, which stays null when data is missing; a
 * parsed message of type 4 has its status forced to 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class CancelMessageResponse extends Response {
	
	public RecMessageItem msgInfo = null;

    @Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
    	JSONObject data = bodyJSON.optJSONObject("data");
    	if (data != null) {
			msgInfo = RecMessageItem.parse(data);
			if(msgInfo.msgType == 4){
				msgInfo.status = 1;
			}
		}
    }

}
