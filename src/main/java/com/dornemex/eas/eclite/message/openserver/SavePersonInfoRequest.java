/*
 * Saves some of the user's own contact properties. A field is sent only if its setter was given a
 * non-null value. The stored open token is always added.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import org.json.JSONObject;

public class SavePersonInfoRequest extends RequsetWithAppkeyAndSignature{

	private String phone1;
	
	private String phone2;
	
	/**
	 * Sent under the JSON key "email", not under its own name.
	 */
	private String foxmail;
	private String birthday;
	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/contacts/savePersonProperties");
	}

	@Override
	public JSONObject getPureJSON() throws Exception{
		JSONObject jsonObject = new JSONObject();
		// Each of these checks tests only for null, so an empty string is still sent and can
		// overwrite a stored value with blank.
		if(phone1 != null)
			jsonObject.put("phone1", phone1);
		if(phone2 != null)
			jsonObject.put("phone2", phone2);
		if(foxmail != null)
			jsonObject.put("email",foxmail);
		if(birthday != null)
			jsonObject.put("birthday",birthday);
		// Read from AppSPConfigModule under "openToken" at build time, like the other signed
		// requests here.
		jsonObject.put("token", AppSPConfigModule.getInstance().fetchString("openToken"));
		return jsonObject;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public void setFoxmail(String foxmail) {
		this.foxmail = foxmail;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
