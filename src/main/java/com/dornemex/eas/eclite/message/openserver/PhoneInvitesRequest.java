/*
 * Builds a JSON request that invites people by phone into a company identified by eid. Setters
 * fill the fields and getPureJSON maps four of them into the body, with getParams returning null.
 * Of the seven fields, only eid, invites, eName and userName reach the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneInvitesRequest extends Request
{
	private String eid;
	private String openid;
	private String userName;
	/**
	 * A ready-made string sent as the body's "invite" value; the JSONArray field invite is not
	 * what is sent.
	 */
	private String invites;
	/**
	 * Held for callers only; getPureJSON does not read it.
	 */
	private JSONArray invite;
	private String eName;
	/**
	 * Stored and returned, but not placed in the request body.
	 */
	private String inviteUrl;
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String geteName() {
		return eName;
	}
	public void seteName(String eName) {
		this.eName = eName;
	}
	public JSONArray getInvite() {
		return invite;
	}
	public void setInvite(JSONArray invite) {
		this.invite = invite;
	}
	
	public String getInvites() {
		return invites;
	}
	
	public void setInvites(String invites) {
		this.invites = invites;
	}
	
	
	public String getInviteUrl() {
		return inviteUrl;
	}
	
	public void setInviteUrl(String inviteUrl) {
		this.inviteUrl = inviteUrl;
	}
	@Override
	public void genMetaData()
	{
		setTypeAndAction(3, "openaccess/person/mobileinvite");
	}

	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}

	@Override
	public Pair[] getParams()
	{
		return null;
	}
	
	@Override
	public JSONObject getPureJSON() throws Exception {
		JSONObject jsonObject = new JSONObject();
		
		jsonObject.put("eid", eid);	
		// The "invite" key takes the invites string, and userName goes out under "name".
		jsonObject.put("invite",invites);
		jsonObject.put("eName", eName);
		jsonObject.put("name", userName);
		return jsonObject;
	}

}
