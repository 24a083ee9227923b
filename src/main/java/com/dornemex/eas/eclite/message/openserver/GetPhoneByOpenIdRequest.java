/*
 * Builds a request with a single openId for the openaccess/user/getPhoneByOpenId action. It
 * declares pure JSON mode, and getPureJSON and getParams carry the same one field.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class GetPhoneByOpenIdRequest extends Request{

	public String openId;
	
	@Override
	public Pair[] getParams() 
	{
		return  Pair.p("openId", openId).get();
	}

	@Override
	public void genMetaData() 
	{	   		
		setTypeAndAction(3, "openaccess/user/getPhoneByOpenId");
	}

	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}
	@Override
	public JSONObject getPureJSON() throws Exception 
	{	   		
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("openId", openId);
		return jsonObject;  
	}

}
