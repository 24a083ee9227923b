/*
 * Parses the enterprise list either as a normal response or, through decodeParse, from a saved
 * body JSON; both paths share parseEnterprises. decodeParse logs and swallows JSON errors and
 * returns whatever enterprises were parsed before the error.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我所在的企业列表：data 为企业数组（id、name、userId、unreadCount、status）
 */
public class EnterpriseListResponse extends Response {
	private List<Enterprise> enterprises = new ArrayList<Enterprise>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		parseEnterprises(bodyJSON, enterprises);
	}

	/**
	 * 从保存的响应 JSON 解析
	 */
	public static EnterpriseListResponse decodeParse(JSONObject bodyJSON) {
		EnterpriseListResponse response = new EnterpriseListResponse();
		try {
			parseEnterprises(bodyJSON, response.enterprises);
		} catch (JSONException e) {
			LogUtil.e("EnterpriseListResponse", "EnterpriseListResponse:" + e.getMessage());
		}
		return response;
	}

	private static void parseEnterprises(JSONObject bodyJSON, List<Enterprise> out) throws JSONException {
		// optJSONArray makes a missing or non-array data value produce an empty list instead of an
		// error.
		JSONArray data = bodyJSON.optJSONArray("data");
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			// getJSONObject throws for an entry that is not an object, which ends the parse at
			// that point.
			JSONObject o = data.getJSONObject(i);
			Enterprise e = new Enterprise();
			e.id = o.optString("id");
			e.name = o.optString("name");
			e.userId = o.optString("userId");
			// unreadCount is stored in msg_count and defaults to 0 when absent.
			e.msg_count = o.optInt("unreadCount");
			e.status = o.optInt("status");
			out.add(e);
		}
	}

	public List<Enterprise> getEnterprises() {
		return enterprises;
	}
}
