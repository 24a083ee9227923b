/*
 * Pure-JSON request for all departments of the enterprise whose ID the caller sets in the public
 * eId field.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 获取企业的全部部门（邀请同事时选择部门用）
 */
public class DepartmentOrgRequest extends Request {
	public String eId;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/contacts/getDepartments");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// Sent under the key eid. If eId is left null, org.json's put drops the key.
		jsonObject.put("eid", eId);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		return null;
	}
}
