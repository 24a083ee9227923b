/*
 * The reply to adding group users carries nothing this class reads; decodeBody leaves the body
 * untouched.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 添加入群返回
 */
public class AddGroupUserResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
