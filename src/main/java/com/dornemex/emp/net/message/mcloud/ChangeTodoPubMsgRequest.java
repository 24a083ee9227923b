package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class ChangeTodoPubMsgRequest extends Request {
	public String sourceMsgId;
	public String userId;
	/**
	 * A null Boolean omits its flag, so setting only readStatus sends three parameters:
	 * sourceMsgId, userId and readStatus.
	 */
	public Boolean todoStatus = null;
	public Boolean readStatus;

	@Override
	public Pair[] getParams() {
		Pair.PairGen p = Pair.p("sourceMsgId", sourceMsgId).p("userId", userId);
		if (null != readStatus)
			p = p.p("readStatus", readStatus.booleanValue());
		if (null != todoStatus)
			p = p.p("todoStatus", todoStatus.booleanValue());
		return p.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(5, "/pubacc/msg/changePubMsg");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return false;
	}
}
