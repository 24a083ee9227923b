/*
 * Sends form params asking the server to remove the given apps from the current user on this
 * device, optionally with an isyunapp flag.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class AppDelFromUserRequest extends Request {

	private String personId;
	private String deviceId;
	private String appIds;
	private String isyunapp;

	@Override
	public Pair[] getParams() {
		// isyunapp is added only when StringUtils.isBlank rejects it; otherwise only personId,
		// deviceId and appIds are sent, e.g. after setIsyunapp("") the request has three params.
		if (StringUtils.isBlank(isyunapp)) {
			return Pair.p("personId", Me.get().id)
					.p("deviceId", AndroidUtils.System.genDeviceID())
					.p("appIds", getAppIds()).get();
		} else {
			return Pair.p("personId", Me.get().id)
					.p("deviceId", AndroidUtils.System.genDeviceID())
					.p("appIds", getAppIds()).p("isyunapp", isyunapp).get();
		}

	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "/delAppFromUser.action");
	}

	public String getAppIds() {
		return appIds;
	}

	public void setAppIds(String appIds) {
		this.appIds = appIds;
	}

	public void setIsyunapp(String isyunapp) {
		this.isyunapp = isyunapp;
	}

}
