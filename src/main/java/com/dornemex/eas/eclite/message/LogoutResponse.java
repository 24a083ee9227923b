/*
 * Logout response that treats any reply as success: decode ignores the bytes and sets the flags
 * directly, and raiseException does nothing.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.EMPResponse;

import org.json.JSONObject;

/**
 * 注销.
 */
public class LogoutResponse extends EMPResponse {

	@Override
    public void decode(byte[] msgBytes) throws Exception {
		success = true;
		exception = false;
    }

	@Override
    protected void decodeBody(JSONObject bodyJSON) throws Exception {
	    
    }

	@Override
    public void raiseException(String msg) {

    }

}
