/*
 * The remove-members reply carries nothing this class reads; decodeBody is empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 删除群参与者或退群返回
 */
public class DelGroupUserResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
