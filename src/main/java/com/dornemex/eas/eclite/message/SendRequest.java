/*
 * Builds a chat send request. setMessage first converts the caller's SendMessageItem with
 * buildSendMessageItemParam. It then picks the public or ordinary send path by whether the passed
 * item's publicId is blank. getParams later emits the converted item as form parameters.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.UUID;

public class SendRequest extends Request {
	private SendMessageItem message;

	@Override
	public Pair[] getParams() {
		// A blank publicId sends toUserId; otherwise publicId is sent in its place. The rest of
		// the parameters match, and setMessage must have been called first.
		if (StringUtils.isBlank(message.publicId)) {
			return Pair.p("content", message.content)
					.p("groupId", message.groupId)
					.p("msgLen", message.msgLen)
					.p("msgType", message.msgType)
					.p("toUserId", message.toUserId)
					.p("param", message.param)
					.p("clientMsgId", UUID.randomUUID().toString())
					.get();
		} else {
			return Pair.p("content", message.content)
					.p("groupId", message.groupId)
					.p("msgLen", message.msgLen)
					.p("msgType", message.msgType)
					.p("publicId", message.publicId)
					.p("param", message.param)
					.p("clientMsgId", UUID.randomUUID().toString())
					.get();
		}
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/send.action");
	}

	public SendMessageItem getMessage() {
		return message;
	}

	public void setMessage(SendMessageItem message) {
		// The converted copy, not the argument, is what getParams later reads.
		this.message = SendMessageItem.buildSendMessageItemParam(message);
		if (!StringUtils.isBlank(message.publicId)) {
			this.setActionPath("ecLite/convers/public/send.action");
		}else{
			this.setActionPath("ecLite/convers/send.action");
		}
	}
}
