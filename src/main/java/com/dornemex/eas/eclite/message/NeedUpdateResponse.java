/*
 * Parses the needUpdate reply into a NeedUpdateInfo exposed by getInfo.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.NeedUpdateInfo;
import com.dornemex.eas.eclite.support.net.EMPResponse;

import org.json.JSONObject;

public class NeedUpdateResponse extends EMPResponse {

	NeedUpdateInfo info;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject throws when data is missing or not an object, so such a reply fails
		// decoding and info stays null.
		JSONObject data = bodyJSON.getJSONObject("data");
		info = NeedUpdateInfo.parse(data);
	}

	public NeedUpdateInfo getInfo() {
		return info;
	}

}
