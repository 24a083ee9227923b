/*
 * Request for appSearch.action. It carries mID, key and userName, which callers fill through the
 * setters before the parameters are read.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 在应用中心按关键字搜索应用
 */
public class AppSearchRequest extends Request {
	private String mID;
	private String key;
	private String userName;

	@Override
	public Pair[] getParams() {
		return Pair.p("mID", mID).p("key", key).p("userName", userName).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "appSearch.action");
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
