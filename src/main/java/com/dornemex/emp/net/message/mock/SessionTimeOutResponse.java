/*
 * Response that is already an error when built, with code 2 and a session-timeout message; it
 * ignores any JSON body.
 */
package com.dornemex.emp.net.message.mock;

import com.dornemex.eas.eclite.support.net.EMPResponse;

import org.json.JSONObject;

public class SessionTimeOutResponse extends EMPResponse {
	public SessionTimeOutResponse() {
		setErrorCode(2);
		setError("会话超时");
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		
	}

}
