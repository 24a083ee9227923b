/*
 * Decodes nothing from the body; callers rely only on the base response's outcome.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 用户身份验证结果，只看 success / error
 */
public class ValidateResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
