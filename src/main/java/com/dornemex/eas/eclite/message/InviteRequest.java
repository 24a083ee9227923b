/*
 * Request that sends a user id plus a fixed sms value of "1" to the invite action, type 1.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class InviteRequest extends Request {

	/**
	 * 用户id
	 */
	private String userId;

	@Override
	public Pair[] getParams() {
		// The sms value never changes; only userId differs between requests.
		Pair[] params = Pair.p("userId", userId).p("sms", "1").get();
		return params;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/invite.action");
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
