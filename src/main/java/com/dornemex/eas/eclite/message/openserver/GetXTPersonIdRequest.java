/*
 * Sends openId, eid and token to the openaccess/user/getPersonByEidAndOpenIdForMobile action in
 * pure JSON mode. getPureJSON and getParams carry the same three fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 通过openId、eid获取云之家Id
 */
public class GetXTPersonIdRequest extends Request
{
	/**
	 * The three fields are public and are read directly when the body or the pairs are built, so
	 * they must be assigned before sending.
	 */
	public String eid;
	public String openId;
	public String token;
	
	@Override
	public Pair[] getParams() 
	{
		return Pair.p("openId", openId)
				.p("eid", eid)
				.p("token", token)
				.get();
	}

	@Override
	public void genMetaData() 
	{	   		
		setTypeAndAction(3, "openaccess/user/getPersonByEidAndOpenIdForMobile");
	}
	
	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception 
	{
		JSONObject object = new JSONObject();
		object.put("openId", openId);
		object.put("eid", eid);
		object.put("token", token);
		return object;
	}
}
