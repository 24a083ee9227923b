/*
 * A JSON-bodied request that asks the server for the head person of a network and user, sending
 * networkId and userId and returning the result through MobileSignGetMajorPersonResponse.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MobileSignGetMajorPersonRequest extends Request {

	public String networkId;

	public String userId;

	@Override
	public Pair[] getParams() {
		// Null because in pure JSON mode the body comes from getPureJSON instead of form pairs.
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// org.json drops a key whose value is null, so an unset networkId or userId is left out of
		// the body.
		jsonObject.put("networkId", networkId);
		jsonObject.put("userId", userId);
		return jsonObject;
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/getHeaderByNetworkAndUserId");
	}

}
