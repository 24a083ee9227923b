/*
 * Pure-JSON request that binds an email account, sending the token, openId, email and password
 * that the caller sets on public fields.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 绑定企业邮箱：用邮箱账号和密码（已加密）验证后绑定到当前账号
 */
public class EmailBindVerifyRequest extends Request {
	public String token;
	public String openId;
	public String email;
	public String password;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/emailbind/verify");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		// Null fields are left out of the body, because org.json's put removes the key for a null
		// value.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", token);
		jsonObject.put("openId", openId);
		jsonObject.put("email", email);
		jsonObject.put("password", password);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		return null;
	}
}
