/*
 * Sends a phone number, a token and a check code to activate a phone. The check code is never sent
 * raw: both the JSON body and the form pairs pass it through ShellUtils.encodeLoginInfo together
 * with the phone. So phone should be set before the body is built.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

import org.json.JSONObject;

public class PhoneActiveRequest extends Request
{
	private String checkCode;
	private String token;
	private String phone;

	public String getCheckCode()
	{
		return checkCode;
	}

	public void setCheckCode(String checkCode)
	{
		this.checkCode = checkCode;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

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
		setTypeAndAction(3, "openaccess/user/phoneactive");
	}

	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}
	
	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", token);
		jsonObject.put("phone", phone);
		// The encoded value depends on both phone and checkCode, so changing either after the body
		// is built needs a rebuild.
		jsonObject.put("checkCode", ShellUtils.encodeLoginInfo(phone, checkCode));
		return jsonObject;
	}
	
	@Override
	public Pair[] getParams()
	{
		// Carries the same three values as getPureJSON, encoded the same way, for callers that
		// send form pairs instead of JSON.
		return Pair.p("token", token).p("phone", phone).p("checkCode", ShellUtils.encodeLoginInfo(phone, checkCode)).get();
	}
}
