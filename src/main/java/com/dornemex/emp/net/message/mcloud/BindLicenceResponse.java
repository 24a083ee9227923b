/*
 * decodeBody ignores the body, so this class adds nothing to what Response provides.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 授权用户绑定
 */
public class BindLicenceResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {

	}
}
