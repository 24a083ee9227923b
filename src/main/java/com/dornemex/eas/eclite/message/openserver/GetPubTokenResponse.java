/*
 * Reads nonce, opentoken and timestamp from the "data" object of the body into string fields that
 * the getters expose.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class GetPubTokenResponse extends Response 
{	
	private String nonce;
	private String opentoken;
	private String timestamp;
	
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{
		// optJSONObject returns null when "data" is missing or is not an object, and then all
		// three fields keep their earlier values.
		JSONObject json = bodyJSON.optJSONObject("data");
		if (json != null) {
			// optString turns a missing key into an empty string, not null.
			nonce = json.optString("nonce");
			opentoken = json.optString("opentoken");
			timestamp = json.optString("timestamp");
		}		
	}
	
	public String getNonce() {
		return nonce;
	}
	public void setNonce(String nonce) {
		this.nonce = nonce;
	}
	public String getOpentoken() {
		return opentoken;
	}
	public void setOpentoken(String opentoken) {
		this.opentoken = opentoken;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
