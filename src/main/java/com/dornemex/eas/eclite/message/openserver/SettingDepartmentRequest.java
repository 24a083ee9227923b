/*
 * Moves people into a department by sending the company id, a nonce and a Gson-built JSON string
 * that holds the company id, the department's long name and a list of openIds. In practice
 * setOpenId leaves the list with exactly one person, so one call moves one person unless openIds
 * is set directly.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingDepartmentRequest extends Request {

	public String eid;
	public String longName;
	public List<Staff> openIds;
	public String nonce;
	/**
	 * Exists only so Gson can serialize these three values under the names eid, longName and
	 * array.
	 */
	private class Data{

		public Data(String eid, String lonName,
				List<Staff> array) {
			super();
			this.eid = eid;
			this.longName = lonName;
			this.array = array;
		}

		public String eid;
		public String longName;
		public List<Staff> array;
	}
	
	private class Staff {

		public Staff(String openid) {
			super();
			this.openId = openid;
		}

		public String openId;
	}
	
	/**
	 * Clears any earlier entries, so after the call the list holds exactly this one openId.
	 */
	public void setOpenId(String openId){
		if(openIds == null){
			openIds = new ArrayList<Staff>();
		}else{
			openIds.clear();
		}
		openIds.add(new Staff(openId));
	}
	
	@Override
	public Pair[] getParams() {
		return null;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/person/moveorg");

	}
	
	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception
	{
		JSONObject json = new JSONObject();
		json.put("eid", eid);
		json.put("nonce",nonce );
		// The "data" value is a string of JSON, not a nested object. With eid "e1", longName "A"
		// and one openId "o1", it is the string
		// {"eid":"e1","longName":"A","array":[{"openId":"o1"}]}. If openIds is null, Gson leaves
		// "array" out by default.
		String body = new Gson().toJson(new Data(eid, longName, openIds));
		json.put("data", body);
		return json;
	}
}
