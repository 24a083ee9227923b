/*
 * Builds the recordTimeline.action request with groupId, publicId and lastUpdateTime as form
 * parameters, plus a useMS flag that is always sent as true.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class RecordTimelineRequest extends Request {

	private String groupId;
	private String lastUpdateTime;
	private String publicId;

	@Override
	public Pair[] getParams() {
		return Pair.p("groupId",groupId).p("publicId",publicId).p("lastUpdateTime",lastUpdateTime).p("useMS",true).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/recordTimeline.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns publicId, the value set by setPublicId.
	 */
	public String getUserId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String updateTime) {
		this.lastUpdateTime = updateTime;
	}
}
