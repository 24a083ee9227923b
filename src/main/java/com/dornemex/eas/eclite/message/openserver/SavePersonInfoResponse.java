/*
 * Accepts the reply to a contact-property save without reading anything from its body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class SavePersonInfoResponse extends Response{

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
