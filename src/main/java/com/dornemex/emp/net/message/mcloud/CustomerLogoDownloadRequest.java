/*
 * Asks for a customer's logo, sending cust3gNo and lastUpdateTime as form parameters with type 2
 * on the customerLogoDownload.action path.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class CustomerLogoDownloadRequest extends Request {
	private String cust3gNo;
	/**
	 * Kept as a string and sent as-is; this class does no formatting or parsing of the time.
	 */
	private String lastUpdateTime;

	@Override
	public Pair[] getParams() {
		return new Pair[] { p("cust3gNo", cust3gNo), p("lastUpdateTime", lastUpdateTime) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "customerLogoDownload.action");
	}

	public String getCust3gNo() {
		return cust3gNo;
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
