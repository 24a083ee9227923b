/*
 * A JSON-bodied request that sets the head person of an organization, sending the enterprise id,
 * organization id, operator, new head's userId and a token.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class MobileSignSetMajorPersonRequest extends Request {

	public String eid;

	public String operateUserId;

	public String orginfoId;

	/**
	 * Defaults to the empty string so the userId key is always present in the body, while the
	 * other fields are dropped by org.json when null.
	 */
	public String userId = "";

	public String token;

	@Override
	public Pair[] getParams() {
		// Null because the pure JSON body from getPureJSON replaces form pairs.
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("eid", eid);
		jsonObject.put("orginfoId", orginfoId);
		jsonObject.put("operateUserId", operateUserId);
		jsonObject.put("userId", userId);// 总经理的userId
		jsonObject.put("token", token);
		return jsonObject;
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/setHeader");
	}

}
