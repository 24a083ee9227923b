/*
 * Turns the head-person reply into a list of at most one PersonDetail.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileSignGetMajorPersonResponse extends Response {

	public ArrayList<PersonDetail> list = new ArrayList<PersonDetail>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing or JSON-null data field leaves the list empty rather than failing.
		if (bodyJSON.has("data") && !bodyJSON.isNull("data")){
			PersonDetail p = PersonDetail.parse(bodyJSON.optJSONObject("data"));
			// Copies "oId" from the raw data over whatever parse set on oid.
			p.oid = bodyJSON.optJSONObject("data").optString("oId");// 总经理的oId
			list.add(p);
		}
	}

}
