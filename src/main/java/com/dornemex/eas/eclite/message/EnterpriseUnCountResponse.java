/*
 * Decodes a data object keyed by user ID into a map of UnCount entries. Each entry holds the
 * group-list update flag and the address book timestamp for that user.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各企业的新消息情况，按人员ID索引
 */
public class EnterpriseUnCountResponse extends Response {

	/**
	 * 一个企业的新消息情况
	 */
	public static class UnCount {
		/** 群组列表是否有更新 */
		public boolean flag;
		/** 通讯录最后更新时间 */
		public String addressBookLastUpdateTime;
	}

	private Map<String, UnCount> unCounts = new HashMap<String, UnCount>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String userId = keys.next();
			// optJSONObject returns null for a value that is not an object, so such keys are
			// skipped instead of failing the whole decode.
			JSONObject o = data.optJSONObject(userId);
			if (o == null) {
				continue;
			}
			UnCount unCount = new UnCount();
			unCount.flag = getBoolean(o, "flag");
			unCount.addressBookLastUpdateTime = getString(o, "addressBookLastUpdateTime");
			unCounts.put(userId, unCount);
		}
	}

	public Map<String, UnCount> getUnCounts() {
		return unCounts;
	}
}
