/*
 * Decodes the public account list in the data array into PersonDetail objects, kept in response
 * order.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccountListResponse extends Response
{
	
	private List<PersonDetail> publicAccount = new LinkedList<PersonDetail>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// A missing or non-array data key throws. The list then keeps whatever entries were added
		// before.
		JSONArray data = bodyJSON.getJSONArray("data");
		for(int i = 0; i < data.length(); i ++) {
			JSONObject publicAccount = data.getJSONObject(i);
			PersonDetail pa = PersonDetail.parse(publicAccount);
			this.publicAccount.add(pa);
		}
		
	}

	/**
	 * Counts the accounts decoded so far, which is 0 before decoding.
	 */
	public int getCount() {
		return publicAccount.size();
	}
	
	public List<PersonDetail> getPublicAccount() {
		return publicAccount;
	}
}
