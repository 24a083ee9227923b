/*
 * Fills one OpenInfo from the "data" object of the body by copying eight string fields, and marks
 * the response as open in the constructor. The success, error and errorCode accessors are
 * overridden to read and write the inherited fields directly.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.OpenInfo;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class OpenIdInfoResponse extends Response 
{
	/**
	 * The object is created with the response, so getOpenInfo returns null only after
	 * setOpenInfo(null). A body without "data" leaves the object's fields as they were.
	 */
	private OpenInfo openInfo=new OpenInfo();
	
	public OpenIdInfoResponse() {
		setOpen(true);
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{
		JSONObject json = bodyJSON.optJSONObject("data");
		if (json != null) {
			// optString turns each missing key into an empty string, not null.
			openInfo.setId(json.optString("id"));
			openInfo.setToken(json.optString("token"));
			openInfo.setEmail(json.optString("email"));
			openInfo.setPhone(json.optString("phone"));
			openInfo.setLoginName(json.optString("loginName"));
			openInfo.setPicture(json.optString("picture"));
			openInfo.setCreateTime(json.optString("createTime"));
			openInfo.setLastUpdateTime(json.optString("lastUpdateTime"));
		}		
	}

	@Override
	public boolean isSuccess() 
	{
		return success;
	}

	@Override
	public void setSuccess(boolean success) 
	{
		this.success = success;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void setError(String error) {
		this.error = error;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public OpenInfo getOpenInfo() {
		return openInfo;
	}

	public void setOpenInfo(OpenInfo openInfo) {
		this.openInfo = openInfo;
	}

	
}
