/*
 * Requests a company name by enterprise id. genMetaData picks the action, isPureJSONRequestMode
 * switches to a JSON body built by getPureJSON, and getParams supplies no form pairs.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

/**
 * 按企业 eid 查企业名称
 */
public class GetComNameByEidRequest extends Request {
	private String eid;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/newrest/getCompanyNameByEid");
	}

	@Override
	public boolean isPureJSONRequestMode() {
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// eid is read only when the body is built, so setEid must be called before then; an unset
		// eid is sent as whatever null yields here.
		jsonObject.put("eid", eid);
		return jsonObject;
	}

	@Override
	public Pair[] getParams() {
		return null;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}
}
