/*
 * Login request sent as a JSON body instead of form parameters. isPureJSONRequestMode returns
 * true, getPureJSON builds the body from the fields filled by the setters, and getParams returns
 * null.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 账号登录（开放平台）：返回 openToken、人员与企业信息、OAuth token；
 * token 不为空时为团队（管家）账号登录
 */
public class LoginRequest extends Request {
	private String eid;
	private String appClientId;
	private String deviceId;
	private String deviceType;
	private String userName;
	private String password;
	private String token;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/login");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// JSONObject.put with a null value removes the key, so any field that was never set is
		// left out of the body instead of being sent as null.
		jsonObject.put("eid", eid);
		jsonObject.put("appClientId", appClientId);
		jsonObject.put("deviceId", deviceId);
		jsonObject.put("deviceType", deviceType);
		jsonObject.put("userName", userName);
		jsonObject.put("password", password);
		jsonObject.put("token", token);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		// Returns null because, in pure JSON mode, the body comes from getPureJSON instead.
		return null;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setAppClientId(String appClientId) {
		this.appClientId = appClientId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
