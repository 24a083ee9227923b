/*
 * Reads nothing from the body; the caller checks only the base response's success or error.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 删除文件结果，只看 success / error
 */
public class FileDeleteReponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
	}
}
