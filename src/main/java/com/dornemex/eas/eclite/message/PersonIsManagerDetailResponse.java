/*
 * Decodes the data object of a response into a single PersonDetail through PersonDetail.parse.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class PersonIsManagerDetailResponse extends Response
{

	private PersonDetail personDetail;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.getJSONObject("data");
        // A missing or non-object data key throws, leaving personDetail null.
        personDetail = PersonDetail.parse(data);
	}

	public PersonDetail getPersonDetail() {
		return personDetail;
	}

	public void setPersonDetail(PersonDetail personDetail) {
		this.personDetail = personDetail;
	}

}
