/*
 * Builds a request that adds users to a group, sent as a pure JSON body holding groupId and the
 * userIds array rather than as key-value params.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加用户入群
 */
public class AddGroupUserRequest extends Request {

	private String groupId = "";
	private List<String> userIds = new LinkedList<String>();

	public AddGroupUserRequest() {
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
		data.put("groupId", groupId);
		// The id list becomes a JSON array, so with no ids added userIds is sent as []; groupId is
		// the empty string until set.
		data.put("userIds", new JSONArray(userIds));
		
		JSONObject rtn = new JSONObject(data);
		
		return rtn;
		
	}

	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(1, "ecLite/convers/addGroupUser.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public void addUserId(String userid) {
		// Recreates the list if it is null; ids are appended in call order and duplicates are
		// kept.
		if(userIds == null) {
			userIds = new LinkedList<String>();
		}
		userIds.add(userid);
	}
}
