/*
 * Decodes an ads reply: when data is a JSON array, CommonAdList.getAdList turns it into ads, which
 * otherwise stays null rather than empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonAdResponse extends Response {
	
	public List<CommonAdList> ads = null;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (bodyJSON != null) {
			JSONArray jsonArray = bodyJSON.optJSONArray("data");
			if (jsonArray != null) {
				ads = CommonAdList.getAdList(jsonArray);
			}
		}
	}
	
}
