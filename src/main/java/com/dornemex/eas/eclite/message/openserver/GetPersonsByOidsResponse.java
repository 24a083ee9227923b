/*
 * Decodes a response whose "data" array holds person records, keeping only the first entry as a
 * PersonDetail. The constructor marks the response as open through setOpen before any decoding
 * happens.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPersonsByOidsResponse extends Response {

	private PersonDetail personDetail;

	public GetPersonsByOidsResponse() {
		setOpen(true);
	}

	@Override
	protected void decodeBody(JSONObject body) throws Exception 
	{
		// getJSONArray throws if "data" is missing or is not an array. An empty array sets
		// personDetail to null.
		JSONArray arrs = body.getJSONArray("data");
		int length=arrs.length();
		if (length>0) {
			 personDetail = PersonDetail.parse(arrs.getJSONObject(0));
		}else{
			 personDetail =null;
		}
	}

	public PersonDetail getPersonDetail() 
	{
		return personDetail;
	}

	public void setPersonDetail(PersonDetail personDetail) 
	{
		this.personDetail = personDetail;
	}
}
