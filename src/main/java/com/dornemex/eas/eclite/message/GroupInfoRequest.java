/*
 * Requests one group's information, sending the groupId set beforehand as its only value.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取单个群组的信息（含语音会议状态）
 */
public class GroupInfoRequest extends Request {
	private String groupId;

	@Override
	public Pair[] getParams() {
		// Call setGroupId before sending, otherwise groupId is null.
		return Pair.p("groupId", groupId).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/groupInfo.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
