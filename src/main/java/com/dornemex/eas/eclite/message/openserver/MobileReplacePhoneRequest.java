/*
 * Sends token, openId, phone and checkCode as a JSON body to
 * openaccess/user/phoneupdate/updatePhoneAccount. Mode 2 is set before the action.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 更换手机号
 */
public class MobileReplacePhoneRequest extends Request {
	/**
	 * All four fields are public and are read directly when the body is built.
	 */
	public String phone;
	public String openId;
	public String checkCode;
	public String token;

	@Override
	public Pair[] getParams() {
		// There is no pair form, so only getPureJSON carries the four fields.
		return null;
	}

	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(3, "openaccess/user/phoneupdate/updatePhoneAccount");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("token", token);
		obj.put("openId", openId);
		obj.put("phone", phone);
		obj.put("checkCode", checkCode);
		return obj;
	}
}
