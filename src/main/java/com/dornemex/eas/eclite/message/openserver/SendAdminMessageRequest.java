/*
 * Sends a message to the administrators of the company given by eid, tagged with a type and the
 * user's name. The three fields are set through setters and copied into the JSON body, and
 * getParams returns null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class SendAdminMessageRequest extends Request
{
	/**
	 * The one type value this class names; setType takes any string.
	 */
	public static final String TYPE_GROUPMANAGE = "1";
	private String eid;
	private String type;
	private String userName;
	@Override
	public Pair[] getParams()
	{
		return null;
	}

	@Override
	public void genMetaData()
	{
		// Mode 2 is set before type and action, the same order PhoneSMSCodeRequest uses.
		setMode(2);
		setTypeAndAction(3, "openaccess/sendAdminMessage");
	}

	@Override
	public JSONObject getPureJSON() throws Exception
	{
        JSONObject jsonObject = new JSONObject();
        // Any of these fields left unset is null, and putting null into the JSON object leaves
        // that key out.
        jsonObject.put("eid", eid);
        jsonObject.put("type", type);
        jsonObject.put("userName", userName);
		return jsonObject;
	}
	
	public void setEid(String eid)
	{
		this.eid = eid;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	public void setUserName(String userName)
	{
		this.userName =userName;
	}
}
