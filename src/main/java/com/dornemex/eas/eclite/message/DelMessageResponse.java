/*
 * The delete-message reply carries nothing this class reads; decodeBody is empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 删除推送消息返回
 */
public class DelMessageResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
