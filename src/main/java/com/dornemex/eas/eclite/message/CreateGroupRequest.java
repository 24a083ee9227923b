/*
 * Builds a create-group request that sends groupName and the member userIds as a pure JSON body,
 * with no form params.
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
 * 创建群
 * 
 * @desc 创建群
 * 
 */
public class CreateGroupRequest extends Request {
	
	private String groupName = "";
	private List<String> userIds = new LinkedList<String>();
	
	public CreateGroupRequest() {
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
		// With no ids added userIds is sent as []; groupName is the empty string until set.
		data.put("userIds", new JSONArray(userIds));
		data.put("groupName", groupName);
		
		JSONObject rtn = new JSONObject(data);
		return rtn;
		
	}

	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(1,
				"ecLite/convers/createGroup.action");
	}

	public void addUserId(String userid) {
		// Recreates the list if it is null; ids are appended in call order and duplicates are
		// kept.
		if(userIds == null) {
			userIds = new LinkedList<String>();
		}
		userIds.add(userid);
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

}
