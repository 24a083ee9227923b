/*
 * Builds a pure-JSON request that asks whether each enterprise has new messages. genMetaData
 * switches the mode to pure JSON, so getPureJSON supplies the body and getParams returns null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询各企业（工作圈）下是否有新消息
 */
public class EnterpriseUnCountRequest extends Request {

	private JSONArray userId;
	private String updateTime;
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject rtn = new JSONObject();
		// Unset fields stay null, and org.json's put removes the key for a null value, so an unset
		// field is simply absent from the body.
		rtn.put("userId", userId);
		rtn.put("updateTime", updateTime);
		rtn.put("lastUpdateTime", lastUpdateTime);
		return rtn;
	}

	@Override
	public void genMetaData() {
		setMode(MODE_PURE_JSON);
		setTypeAndAction(1, "ecLite/convers/enterpriseUnCount.action");
	}

	/**
	 * @param userId 各企业中我的人员ID
	 */
	public void setUserId(JSONArray userId) {
		this.userId = userId;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
