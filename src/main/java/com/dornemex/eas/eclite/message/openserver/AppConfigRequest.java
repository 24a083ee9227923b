/*
 * Pure-JSON request for the enterprise's app configuration. The body holds only the current user's
 * open_eid, under the key eid.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 获取当前企业的应用配置（各内置轻应用的 appId 等）
 */
public class AppConfigRequest extends Request {

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/getAppConfig");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// Me.get() is read when the body is built, so the eid belongs to whoever is current at
		// send time.
		jsonObject.put("eid", Me.get().open_eid);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		return null;
	}
}
