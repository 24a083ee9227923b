/*
 * Reports read messages in a group for a user, sent as form parameters with type 1 on the
 * changeMsgReadStatus path.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class ChangeTodoReadStatusRequest extends Request {
	public String groupId;
	public String userId;
	public String readMsgIds;
	public String fromUserId;

	@Override
	public Pair[] getParams() {
		Pair.PairGen p = Pair.p("groupId", groupId).p("userId", userId).p("readMsgIds", readMsgIds).p("fromUserId",
				fromUserId);
		return p.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/changeMsgReadStatus.action");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return false;
	}
	
}
