/*
 * Parses the do-not-disturb reply by reading enable, from and to out of the body's data object
 * into fields that only have getters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 免打扰设置：enable 1 开启，from / to 为起止时间（HH:mm）
 */
public class DisturbResponse extends Response {
	private int enable;
	private String fromTime;
	private String toTime;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// org.json's getJSONObject throws when data is missing or is not an object, so decoding
		// fails instead of leaving the fields at their defaults.
		JSONObject data = bodyJSON.getJSONObject("data");
		enable = getInt(data, "enable");
		fromTime = getString(data, "from");
		toTime = getString(data, "to");
	}

	public int getEnable() {
		return enable;
	}

	public String getFromTime() {
		return fromTime;
	}

	public String getToTime() {
		return toTime;
	}
}
