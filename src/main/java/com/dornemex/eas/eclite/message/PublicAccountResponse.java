/*
 * Decodes the data object into a PublicAccount through PublicAccount.parse and exposes it.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 
 * ClassName: PublicAccountResponse
 * 
 *
 */
public class PublicAccountResponse extends Response
{

	private PublicAccount publicAccount;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
        JSONObject data = bodyJSON.getJSONObject("data");
        publicAccount = PublicAccount.parse(data);
	}

	/**
	 * Despite its name, returns the decoded PublicAccount, which is null if decoding failed or
	 * never ran.
	 */
	public PublicAccount getPersonDetail() {
		return publicAccount;
	}

	public void setPersonDetail(PublicAccount personDetail) {
		this.publicAccount = personDetail;
	}

}
