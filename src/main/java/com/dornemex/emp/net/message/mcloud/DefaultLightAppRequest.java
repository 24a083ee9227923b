/*
 * Request for defaultLightApp.action, with mID and userName parameters set through the setters.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取企业为所有人默认添加的轻应用
 */
public class DefaultLightAppRequest extends Request {
	private String mID;
	private String userName;

	@Override
	public Pair[] getParams() {
		return Pair.p("mID", mID).p("userName", userName).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "defaultLightApp.action");
	}

	public void setMID(String mID) {
		this.mID = mID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
