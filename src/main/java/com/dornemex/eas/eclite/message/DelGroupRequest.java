/*
 * Sends groupId as the only form param to the delete-group action; it is the empty string until
 * setGroupId is called.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 删除群
 * 
 * @desc 删除群
 * 
 */
public class DelGroupRequest extends Request {
	private String groupId = "";

	public DelGroupRequest() {
	}

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId", groupId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/delGroup.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
