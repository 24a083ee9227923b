/*
 * Builds a delete-message request that sends groupId and msgId, plus publicId when one is set;
 * setting publicId also switches the action path between the public and the ordinary delete
 * action.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 删除推送消息
 * 
 * @desc 删除推送消息
 * 
 */
public class DelMessageRequest extends Request {
	private String groupId = "";
	private String msgId = "";
	private String publicId = "";

	public DelMessageRequest() {
	}

	@Override
	public Pair[] getParams() {
		// With a blank publicId the key is left out; otherwise it is sent together with groupId
		// and msgId.
		if (StringUtils.isBlank(publicId)) {
			return Pair.p("groupId", groupId).p("msgId", msgId).get();
		} else {
			return Pair.p("groupId", groupId).p("msgId", msgId)
					.p("publicId", publicId).get();
		}
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1,
				"ecLite/convers/delMessage.action");
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * @return the publicId
	 */
	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
		// A non-blank id selects the public path and a blank one the ordinary path, keeping path
		// and params in step; e.g. calling setPublicId("") after a real id reverts both.
		if (!StringUtils.isBlank(publicId)) {
			setActionPath("ecLite/convers/public/delMessage.action");
		} else {
			setActionPath("ecLite/convers/delMessage.action");
		}
	}

}
