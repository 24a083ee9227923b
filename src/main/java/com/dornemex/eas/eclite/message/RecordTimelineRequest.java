/*
 * Requests the messages after lastUpdateTime in a group or a one-to-one chat, identified by
 * groupId or userId.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取群组（或与某人的单聊）在 lastUpdateTime 之后的消息
 */
public class RecordTimelineRequest extends Request {

	private String groupId;
	private String userId;
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		// All three values plus a fixed useMS of true go out on every call, so unset ones are
		// passed as null.
		return Pair.p("groupId", groupId).p("userId", userId).p("lastUpdateTime", lastUpdateTime).p("useMS", true).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/recordTimeline.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
