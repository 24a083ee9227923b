/*
 * Copies the "id" string from the "data" object into xtId. If there is no "data" object, xtId
 * stays null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class GetXTPersonIdResponse extends Response 
{
	public String xtId;
	
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{
		JSONObject json = bodyJSON.optJSONObject("data");
		if(json != null){
			xtId = json.optString("id");
		}
	}
}
