/*
 * Reads nothing from the reply body and only defines three agreement status codes, 0, 1 and 2, for
 * callers to compare against.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class SigntosResponse extends Response {
	
	/**
	 * Value 0 is the signed state.
	 */
	public static final Integer AGREEMENT_SIGNED = 0;
	public static final Integer AGREEMENT_UNSIGNED = 1;//协议未签署
	public static final Integer AGREEMENT_NEW = 2;//有新版本协议

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		
	}

}
