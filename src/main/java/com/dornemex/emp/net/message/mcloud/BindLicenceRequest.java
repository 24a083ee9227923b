/*
 * Carries four string fields for binding a licence and sends them as named parameters with type 2
 * on the bindLicence.action path. Callers fill the fields through the setters; getParams reads
 * whatever they hold at the moment it is called. opToken has the same name as the value decoded
 * into AuthResponse's licence error holder.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class BindLicenceRequest extends Request{
	private String cust3gNo;
	private String deviceId;
	private String userName;
	private String opToken;

	@Override
	public Pair[] getParams() {
		// The pairs are always built in the order cust3gNo, deviceId, userName, opToken.
		return new Pair[] { p("cust3gNo", cust3gNo), p("deviceId", deviceId), p("userName", userName),
				p("opToken", opToken) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "bindLicence.action");
	}

	public String getCust3gNo() {
		return cust3gNo;
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOpToken() {
		return opToken;
	}

	public void setOpToken(String opToken) {
		this.opToken = opToken;
	}

}
