/*
 * Requests organization tree information for one organization id and partner type.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class NetworkOrgTreeInfoRequest extends Request {

	/**
	 * Left null until setOrgId is called, and is still sent as a parameter in that case.
	 */
	private String orgId = null;

	private int partnerType;

	@Override
	public Pair[] getParams() {
		// partnerType is 0 until setPartenerType is called, so the default request asks for type
		// 0.
		return new Pair[]{p("orgId", orgId), p("partnerType", partnerType)};
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/networkOrgTreeInfo.action");
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setPartenerType(int type) {
		partnerType = type;
	}

}
