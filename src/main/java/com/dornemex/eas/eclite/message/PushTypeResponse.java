/*
 * Reads the push type from the data field of the response body as text.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class PushTypeResponse extends Response {
    
	private String push_type = "";
	
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// optString yields an empty string when data is absent, and a non-string value is turned
		// into its text form.
		push_type = bodyJSON.optString("data");
	}

    public String getPush_type() {
		return push_type;
	}

	public void setPush_type(String push_type) {
		this.push_type = push_type;
	}
}
