/*
 * The reply to deleting chat records carries nothing this class reads; decodeBody is empty.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 删除聊天记录返回
 */
public class DelGroupRecordResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}

}
