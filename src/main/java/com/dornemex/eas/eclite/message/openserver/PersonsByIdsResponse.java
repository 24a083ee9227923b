/*
 * Turns the data array of a reply into PersonInfo objects, one for each element that is a JSON
 * object.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按人员ID查到的人员信息：data 为人员数组
 */
public class PersonsByIdsResponse extends Response {
	public List<PersonInfo> personInfos = new ArrayList<PersonInfo>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONArray data = bodyJSON.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			// optJSONObject returns null for non-object elements, so they are skipped instead of
			// failing the decode; a missing data array still throws from getJSONArray.
			JSONObject o = data.optJSONObject(i);
			if (o != null) {
				personInfos.add(new PersonInfo(o));
			}
		}
	}
}
