/*
 * Paged message-list request for a group: msgId anchors the page, mType picks the direction and
 * count sets the page size.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 分页获取群组中某条消息之前（old）或之后（new）的消息
 */
public class MessageListRequest extends Request {
	protected String groupId;
	protected String userId;
	protected String msgId;
	protected String mType;
	protected int count;

	@Override
	public Pair[] getParams() {
		// The mType field goes out under the key "type". useMS is fixed to true, and count stays 0
		// if it is never set.
		return Pair.p("groupId", groupId)
				.p("userId", userId)
				.p("msgId", msgId)
				.p("type", mType)
				.p("count", count)
				.p("useMS", true)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/messageList.action");
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * @param type "new" 取 msgId 之后的消息，"old" 取之前的消息
	 */
	public void setmType(String type) {
		this.mType = type;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
