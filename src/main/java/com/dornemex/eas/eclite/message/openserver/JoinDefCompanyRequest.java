/*
 * Sends one phone field to openaccess/person/joindefaultcompany as a JSON body. getParams returns
 * null, so there is no pair form.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class JoinDefCompanyRequest extends Request {
	private String phone;

	public String getPhone() {
		return phone;
	}
	public void setPhone(String mPhone) {
		phone = mPhone;
	}
	
	@Override
	public void genMetaData() {
		// Mode 2 is set before the type and action, as in the other requests here whose getParams
		// returns null.
		setMode(2);
		setTypeAndAction(3, "openaccess/person/joindefaultcompany");
	}
	@Override
	public JSONObject getPureJSON() throws Exception 
	{
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("phone", phone);
		return jsonObject;  
	}
	@Override
	public Pair[] getParams() 
	{
		return null;
	}
}
