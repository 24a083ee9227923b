/*
 * Builds a remove-members request whose pure JSON body holds the ids to remove as an array under
 * the key userId, plus groupId when it is not empty.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 删除群参与者或退群
 */
public class DelGroupUserRequest extends Request {

	private String groupId = "";
	private String userId = "";
	
	/**
	 * 请求体只发送userIds，userId不参与请求
	 */
	public List<String> userIds = new LinkedList<String>();

	public DelGroupUserRequest() {
		setMode(2);
	}

	@Override
	public Pair[] getParams() {
		// No form params; the request content comes from getPureJSON.
		return null;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		
		Map<String, Object> data = new HashMap<String, Object>();
		// The list goes out under the singular key userId; an empty list is sent as [].
		data.put("userId", new JSONArray(userIds));
		// TextUtils.isEmpty is true for null and for "", so either leaves the groupId key out
		// instead of sending an empty value.
		if (!TextUtils.isEmpty(groupId)) {
			data.put("groupId", groupId);
		}
		
		JSONObject rtn = new JSONObject(data);
		return rtn;
		
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroupUser.action");
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
