/*
 * Request whose JSON body carries the extids string and the getCrm flag, false unless set, with
 * metadata type 3 and action openaccess/extcontact/getextpersonsbyextids.
 */
package com.melvenix.android.ui.model;

import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import org.json.JSONObject;

public class GetExtPersonsByExtIdsRequest extends RequsetWithAppkeyAndSignature {
	public String extids;
	public boolean getCrm = false;

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject json = new JSONObject();
		json.put("extids",extids);
		json.put("getCrm", getCrm);
		return json;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/extcontact/getextpersonsbyextids");
	}
}
