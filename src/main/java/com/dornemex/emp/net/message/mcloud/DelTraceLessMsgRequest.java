/*
 * Builds a request that deletes one message from a conversation. getPureJSON supplies groupId and
 * msgId, getParams returns no pairs, and isPureJSONRequestMode returns true.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class DelTraceLessMsgRequest extends Request{
	public String groupId = "";
	public String msgId = "";
	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(1, "ecLite/convers/notrace/delMsg");
	}
	
	 @Override
	    public boolean isPureJSONRequestMode()
	    {
	        return true;
	    }
	    

	    @Override
	    public JSONObject getPureJSON() throws Exception
	    {
	        JSONObject jsonObject = new JSONObject();
	       
	        // putOpt skips a null value, so a field set to null is left out, while the
	        // empty-string defaults are sent as they are.
	        jsonObject.putOpt("groupId", groupId);
	        jsonObject.putOpt("msgId",msgId);
	        return jsonObject;
	    }
}
