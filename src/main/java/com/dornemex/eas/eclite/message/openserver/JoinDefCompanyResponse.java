/*
 * Overrides decode so that a response already in the exception state throws a MessageException.
 * Otherwise it decodes the header, stores the result in json and, when that result is not null,
 * reads eid from "data".
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.MessageException;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class JoinDefCompanyResponse extends Response {
	public String eid;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject json = bodyJSON.optJSONObject("data");
		if(json != null){
			eid = json.optString("eid");
		}
	}
	@Override
	public void decode(byte[] raw) throws Exception 
	{
		// This check comes before any bytes are read, so raw is never parsed for a response
		// already marked as an exception.
		if (isException())
		{
			throw new MessageException("消息错误："+error);
		}
		JSONObject json=decodeHeader(raw);
		this.json=json;
		if (json!=null)
		{
			this.decodeBody(json);
		}
	}
	
	public String getErrorString(){
		return error;
	}
	public int getErrCode(){
		return errorCode;
	}
}
