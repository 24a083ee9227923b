/*
 * Response for the phone lookup. decodeBody is empty, so this class keeps no fields from the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class GetPhoneByOpenIdResponse extends Response 
{

	public GetPhoneByOpenIdResponse() {
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{
	}
}
