/*
 * Decodes nothing from the department-move reply's body and exposes the base Response's error text
 * and error code to callers.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class SettingDepartmentResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception{
		
	}
	/**
	 * Returns the error value held by the base Response.
	 */
	public String getErrorString(){
		return error;
	}
	public int getErrCode(){
		return errorCode;
	}

}
