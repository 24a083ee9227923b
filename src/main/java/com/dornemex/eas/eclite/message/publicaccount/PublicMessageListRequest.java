/*
 * Adds the public account id to a paged message-list request and sends it under its own action;
 * the other parameters come from fields inherited from MessageListRequest.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.message.MessageListRequest;
import com.dornemex.eas.eclite.support.net.Pair;

/**
 * 分页获取公众号群组中的消息
 */
public class PublicMessageListRequest extends MessageListRequest {
	private String publicId;

	@Override
	public Pair[] getParams() {
		// useMS is always sent as true, whatever the caller sets.
		return Pair.p("publicId", publicId)
				.p("groupId", groupId)
				.p("userId", userId)
				.p("msgId", msgId)
				.p("type", mType)
				.p("count", count)
				.p("useMS", true)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/public/messageList.action");
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}
}
