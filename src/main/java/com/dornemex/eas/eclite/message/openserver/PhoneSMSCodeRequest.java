/*
 * Requests an SMS code for one phone number. The body holds only that number, and getParams
 * returns null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class PhoneSMSCodeRequest extends Request
{
	private String phone;

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	@Override
	public void genMetaData()
	{
		// Mode 2 is set before the type and action; PhoneSMSCodeResponse's decodeBody reads what
		// comes back.
		setMode(2);
		setTypeAndAction(3, "openaccess/user/getcode");
	}
	
	@Override
	public Pair[] getParams()
	{
		return null;
	}
	
	@Override
	public JSONObject getPureJSON() throws Exception
	{
        JSONObject jsonObject = new JSONObject();
        // A null phone is put as-is, which leaves the key out of the JSON.
        jsonObject.put("phone", phone);
		return jsonObject;
	}

}
