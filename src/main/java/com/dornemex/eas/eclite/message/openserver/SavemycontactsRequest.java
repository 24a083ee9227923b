/*
 * Uploads the user's contacts as a list of name, type and value entries, along with a
 * caller-supplied token. getPureJSON rebuilds the contact array from datas on each call, and both
 * public fields are changed as a side effect.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.LoginContact;
import com.dornemex.eas.eclite.support.net.RequsetWithAppkeyAndSignature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavemycontactsRequest extends RequsetWithAppkeyAndSignature{

	public JSONArray contact;
	public List<LoginContact> datas;
	public String token;
	
	@Override
	public void genMetaData() {
		setMode(2);
		setTypeAndAction(3, "openaccess/contacts/savemycontacts");
	}

	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("token", token);
		// Each LoginContact becomes a JSON string, not a nested object: contact.put receives
		// ob.toString(). Two contacts yield an array of two strings.
		if(datas !=null && !datas.isEmpty()){
			contact = new JSONArray();
			for( LoginContact c : datas){
				JSONObject ob = new JSONObject();
				ob.put("name", c.name);
				ob.put("type", c.type);
				ob.put("value", c.value);
				contact.put(ob.toString());
			}
			jsonObject.put("contact", contact);
		}else {
			// A null datas is replaced in the field by an empty list, so after this call datas is
			// never null.
			if(datas == null)
			datas = new ArrayList<LoginContact>() ;
			jsonObject.put("contact",datas);
		}
		return jsonObject;
	}

	
}
