/*
 * Reads the "isCheckBox" value of the body into isShowAgreement. optBoolean returns false when the
 * key is missing or cannot be read as a boolean.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class OpenResponse  extends Response 
{
	private boolean isShowAgreement = false;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{
		isShowAgreement = bodyJSON.optBoolean("isCheckBox");
		
	}
	
	public boolean isShowAgreement() {
		return isShowAgreement;
	}
	

}
