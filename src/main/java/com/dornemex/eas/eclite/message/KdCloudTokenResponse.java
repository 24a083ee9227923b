/*
 * Response that keeps no fields and only touches data when it is present and non-null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class KdCloudTokenResponse extends Response{

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if(!bodyJSON.isNull("data")) {
			// Throws if data is present but not a JSON object.
			bodyJSON.getJSONObject("data");
		}

	}
}
