/*
 * Sends openId and phone as a JSON body in mode 2 to the action path set in genMetaData. getParams
 * returns null, so there is no pair form.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 *	解绑手机号
 */

public class MobileUnBindRequest extends Request
{
	public String openId;
	public String phone;
	
	@Override
	public Pair[] getParams() 
	{
		return null;
	}

	@Override
	public void genMetaData() 
	{	   		
		setMode(2);
		setTypeAndAction(3, "openaccess/user/xxxx");
	}

	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}
	
	@Override
	public JSONObject getPureJSON() throws Exception 
	{
		// With org.json, a field left null is dropped from the body by put.
		JSONObject object = new JSONObject();
		object.put("openId", openId);
		object.put("phone", phone);
		return object;
	}
}
