/*
 * Validation request that carries a user name with either a password or an SSO token and its type,
 * plus the app client ID.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 设备未授权（需要许可）时，先向服务器验证用户身份（密码或单点登录令牌）
 */
public class ValidateRequest extends Request {
	private String userName;
	private String password;
	private String appClientId;
	private String ssoToken;
	private String ssoTokenType;

	@Override
	public Pair[] getParams() {
		// All five values are always included, so whichever login method is unused is passed as
		// null.
		return Pair.p("userName", userName)
				.p("password", password)
				.p("appClientId", appClientId)
				.p("ssoToken", ssoToken)
				.p("ssoTokenType", ssoTokenType)
				.get();
	}

	@Override
	public void genMetaData() {
		// The action path is a bare name, unlike the ecLite/convers paths used by the other
		// requests.
		setTypeAndAction(1, "validate.action");
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAppClientId(String appClientId) {
		this.appClientId = appClientId;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public void setSsoTokenType(String ssoTokenType) {
		this.ssoTokenType = ssoTokenType;
	}
}
