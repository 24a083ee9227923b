/*
 * Pure-JSON request that turns a group's new-message alerts on or off, sending groupId and status
 * in the body.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 开启 / 关闭群组的新消息提醒
 */
public class TogglePushRequest extends Request {
	private String groupId;
	/**
	 * Defaults to 1, so without a setStatus call the request turns alerts on.
	 */
	private int status = 1;//1  开启提醒  0 关闭提醒

	@Override
	public Pair[] getParams() {
		// Null because genMetaData selects pure-JSON mode and the body comes from getPureJSON.
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject rtn = new JSONObject();
		rtn.put("groupId", groupId);
		rtn.put("status", status);
		return rtn;
	}

	@Override
	public void genMetaData() {
		setMode(MODE_PURE_JSON);
		setTypeAndAction(1, "ecLite/convers/togglePush.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
