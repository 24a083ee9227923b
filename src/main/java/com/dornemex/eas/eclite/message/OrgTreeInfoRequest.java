/*
 * Requests an org node's sub-departments and people. orgId stays null unless set, which per the
 * class note means the root organization.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取组织（部门）的下级部门和人员，orgId 为空时取根组织
 */
public class OrgTreeInfoRequest extends Request {

	private String orgId = null;

	@Override
	public Pair[] getParams() {
		return new Pair[]{p("orgId", orgId)};
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/convers/orgTreeInfo.action");
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
