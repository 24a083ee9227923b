/*
 * Asks the server for one app's details, sending appId, as last set through setAppId, as the only
 * param.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class AppInfoRequest extends Request {

	private String appId;

	@Override
	public Pair[] getParams() {
		return new Pair[]{p("appId", appId)};
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "appInfo.action");
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
