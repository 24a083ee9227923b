/*
 * Takes the eid of the registered enterprise from the reply's "data" object through the getString
 * helper; eid keeps its prior value if "data" is missing or JSON null.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class RegisterEnterpriseResponse extends Response {
	
	private String eid;
	
	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (!bodyJSON.isNull("data")) {
			JSONObject data = bodyJSON.getJSONObject("data");
			
			this.eid = getString(data, "eid");
		} 
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

}
