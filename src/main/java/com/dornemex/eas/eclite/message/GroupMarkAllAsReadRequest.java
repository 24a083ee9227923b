/*
 * Request that marks a group's messages read by sending the group id as the only parameter to the
 * conversation state-update action, type 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class GroupMarkAllAsReadRequest extends Request {

	/**
	 * Starts empty rather than null.
	 */
	private String groupId = "";

	@Override
	public Pair[] getParams() {
		Pair[] params = Pair.p("groupId", groupId).get();
		return params;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/updateState.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
