/*
 * Sends openId and phone to openaccess/user/phonebind/fetchcode in pure JSON mode. getPureJSON
 * builds the body and getParams builds the pairs, both from the same two public fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MobileBindGetVCodeRequest extends Request{

	public String openId;
	public String phone;
	
	@Override
	public Pair[] getParams() 
	{
		// The pairs keep the order openId then phone, matching the keys put into the JSON body.
		return  Pair.p("openId", openId).p("phone", phone).get();
	}

	@Override
	public void genMetaData() 
	{	   		
		setTypeAndAction(3, "openaccess/user/phonebind/fetchcode");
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
		jsonObject.put("phone", phone);
		return jsonObject;  
	}
}
