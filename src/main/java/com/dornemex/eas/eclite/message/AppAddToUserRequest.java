/*
 * Sends form params asking the server to add the listed apps to the current user, identified by
 * Me's id and this device's generated id.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public class AppAddToUserRequest extends Request {
	/**
	 * 轻应用
	 */
	public static final int APP_TYPE_LIGHT = 0;
	/**
	 * public应用
	 */
	public static final int APP_TYPE_PUBLIC = 1;

	private String personId;
	private String appIds;
	private int type;

	@Override
	public Pair[] getParams() {
		// personId is taken from Me.get().id, not from the personId field; appIds is passed as the
		// single string given to setAppIds.
		return Pair.p("personId", Me.get().id)
				.p("deviceId", AndroidUtils.System.genDeviceID()).p("appIds", getAppIds()).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "/addAppToUser.action");
	}

	public String getAppIds() {
		return appIds;
	}

	public void setAppIds(String appIds) {
		this.appIds = appIds;
	}

}
