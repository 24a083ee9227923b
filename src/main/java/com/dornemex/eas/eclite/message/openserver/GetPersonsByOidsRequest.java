/*
 * Builds a JSON body that looks people up by one openId, sending oId inside an oIds array together
 * with the token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 openId（oId）查人员信息
 */
public class GetPersonsByOidsRequest extends RequsetWithAppkeyAndSignature {
	private String oId;
	private String token;

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// The server field is a list, so even a single id is wrapped in a one-element array, e.g.
		// oId "a" is sent as oIds ["a"].
		jsonObject.put("oIds", new JSONArray().put(oId));
		jsonObject.put("token", token);
		return jsonObject;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/contacts/getPersonsByOids");
	}

	public void setOId(String oId) {
		this.oId = oId;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
