/*
 * Sends form params asking the server to add a cloud app, given by id, name, icon URI, address and
 * secret, to the current user.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

public class CloudAppAddToUserRequest extends Request {

	private String appId;
	private String appName;
	private String appIcoUri;
	private String appAdress;
	private String appSecret;

	@Override
	public Pair[] getParams() {
		// Besides the set fields it adds Me's id, the generated device id and the customer number
		// from ShellSPConfigModule; type is always sent as the string "0".
		return Pair.p("appId", appId).p("appName", appName)
				.p("appIcoUri", appIcoUri).p("appAdress", appAdress)
				.p("personId", Me.get().id)
				.p("deviceId", AndroidUtils.System.genDeviceID())
				.p("f3gNo", ShellSPConfigModule.getInstance().getCust3gNo())
				.p("type", "0").p("appSecret", appSecret).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "/addYunAppToUser.action");
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcoUri() {
		return appIcoUri;
	}

	public void setAppIcoUri(String appIcoUri) {
		this.appIcoUri = appIcoUri;
	}

	public String getAppAdress() {
		return appAdress;
	}

	public void setAppAdress(String appAdress) {
		this.appAdress = appAdress;
	}

	/**
	 * The secret has a setter only and leaves this object solely through getParams.
	 */
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

}
