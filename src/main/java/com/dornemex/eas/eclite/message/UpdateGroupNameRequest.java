/*
 * Renames a group by sending groupId and the new groupName.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 修改群组名称
 */
public class UpdateGroupNameRequest extends Request {
	private String groupId;
	private String groupName;

	@Override
	public Pair[] getParams() {
		// Call both setters before sending; unset fields are passed as null.
		return Pair.p("groupId", groupId).p("groupName", groupName).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/updateGroupName.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
