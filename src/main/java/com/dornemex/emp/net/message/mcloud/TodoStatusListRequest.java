/*
 * Builds a GET request for one user's list at "/pubacc/msg/<userId>/list" under type 5, sending
 * time as a string parameter.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 来文提醒列表消息请求。
 */
public class TodoStatusListRequest extends Request {

	public long time;
	public String userId;

	/**
	 * The path and method are set at once, so the path holds this user id before genMetaData runs.
	 * If userId is assigned directly instead, only genMetaData builds the path, giving
	 * "/pubacc/msg/null/list" while it is still null.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		setTypeAndAction(5, "/pubacc/msg/" + userId + "/list");
		setMethod("GET");
	}

	@Override
	public Pair[] getParams() {

		// time is sent as decimal text and is "0" when never set.
		return Pair.p("time", String.valueOf(time)).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(5, "/pubacc/msg/" + userId + "/list");
		
	}

	@Override
	public boolean isPureJSONRequestMode() {
		
		return false;
	}
	
	@Override
	public String getMethod() {
		
		return "GET";
	}

}
