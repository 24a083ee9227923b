/*
 * The explicit constructor only calls super, and decodeBody ignores the body, so only the base
 * Response state applies.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class UpdateGroupNameResponse extends Response{
	
	public UpdateGroupNameResponse() {
		super();
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
