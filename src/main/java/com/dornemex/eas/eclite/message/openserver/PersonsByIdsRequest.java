/*
 * Asks for contact details of the persons named in ids, sending the ids string unchanged plus the
 * stored open token.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import org.json.JSONObject;

public class PersonsByIdsRequest extends RequsetWithAppkeyAndSignature{

	public String ids;
	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("ids", this.ids);
		// The token is read from AppSPConfigModule under "openToken" each time the body is built,
		// so a token stored after this request was created is still used.
		jsonObject.put("token", AppSPConfigModule.getInstance().fetchString("openToken"));
		return jsonObject;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/contacts/getPersonsCasvirByIds");
	}

}
