/*
 * Request for authToken.action that sends an openToken together with the device id, client id and
 * device token.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 认证成功后用 openToken 换取首页与登录后的附加数据（extraData）
 */
public class AuthTokenRequest extends Request {
	private String openToken;
	private String deviceId;
	private String appClientId;
	private String deviceToken;

	@Override
	public Pair[] getParams() {
		// Each value is read from its field when getParams runs, so the setters must be called
		// before then.
		return new Pair[] { p("openToken", openToken), p("deviceId", deviceId), p("appClientId", appClientId),
				p("deviceToken", deviceToken) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "authToken.action");
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAppClientId(String appClientId) {
		this.appClientId = appClientId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
