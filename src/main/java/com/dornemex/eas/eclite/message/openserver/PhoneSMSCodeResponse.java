/*
 * Reads the reply to an SMS code request: the code, a token and three access-number strings, all
 * taken from the "data" object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class PhoneSMSCodeResponse extends Response
{
	public String cmAccessNumber; 
	public String cuAccessNumber;
	public String ctAccessNumber;
	public String code;
	public String token;
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception
	{
		// Without a non-null "data" object every field stays null. When it is present, each
		// missing key becomes an empty string through optString.
		if (bodyJSON.has("data") && !bodyJSON.isNull("data"))
		{
			JSONObject o = bodyJSON.getJSONObject("data");
			code = o.optString("code");
			token = o.optString("token");
			cmAccessNumber = o.optString("cmAccessNumber");
			cuAccessNumber = o.optString("cuAccessNumber");
			ctAccessNumber = o.optString("ctAccessNumber");
		}
	}

}
