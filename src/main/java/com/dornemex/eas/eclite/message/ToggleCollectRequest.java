/*
 * Pure-JSON request that favorites or unfavorites a group. The body holds groupId and status.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 收藏 / 取消收藏群组
 */
public class ToggleCollectRequest extends Request {
	private String groupId;
	/**
	 * Defaults to 1, so a request without a setStatus call favorites the group.
	 */
	private int status = 1;//1  收藏  0 取消收藏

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
		setTypeAndAction(1, "ecLite/convers/toggleCollect.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
