/*
 * Asks the server to reset language resources for a user by sending userName and languageKey to
 * "openaccess/rest/lanage/resetResource" under type 3. getParams and getPureJSON carry the same
 * two keys, and because isPureJSONRequestMode returns false, the pair form is the one marked for
 * use.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class SwitchLanguageRequest extends Request{
	private String userName;
	private String langKey;

	@Override
	public Pair[] getParams() {
		return Pair.p("userName", userName).p("languageKey", langKey).get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/rest/lanage/resetResource");
	}
	
	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// put with a null value removes the key, so an unset langKey or userName is left out of
		// this object.
		jsonObject.put("languageKey", langKey);
		jsonObject.put("userName", userName);
		return jsonObject;
	}
	
	@Override
	public boolean isPureJSONRequestMode() {
		return false;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getLangKey() {
		return langKey;
	}
	
	public void setLangKey(String langKey) {
		this.langKey = langKey;
	}
}
