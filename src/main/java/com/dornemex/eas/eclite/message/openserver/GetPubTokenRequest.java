/*
 * Holds five string fields, filled through setters, for the openauth/getpubacctoken action.
 * getPureJSON and getParams each write the same five keys in the same order: opentoken, pubaccid,
 * deviceid, menuid and openid. isPureJSONRequestMode returns false here, unlike most requests in
 * this package.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

import org.json.JSONObject;

public class GetPubTokenRequest  extends Request
{
	/**
	 * Every field starts as null until its setter is called, and unset fields are still passed to
	 * put and p.
	 */
	private String opentoken;
	private String pubaccid;
    private String deviceid;
    private String menuid;
    private String openid;
    
	public String getOpentoken() {
		return opentoken;
	}
	public void setOpentoken(String opentoken) {
		this.opentoken = opentoken;
	}
	public String getPubaccid() {
		return pubaccid;
	}
	public void setPubaccid(String pubaccid) {
		this.pubaccid = pubaccid;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getMenuid() {
		return menuid;
	}
	public void setMenuid(String menuid) {
		this.menuid = menuid;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(5, "openauth/getpubacctoken");
	}
	@Override
	public boolean isPureJSONRequestMode()
	{
		return false;
	}
	@Override
	public JSONObject getPureJSON() throws Exception 
	{	   		
		// With org.json, a field left null is dropped by put rather than written as a JSON null.
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("opentoken", opentoken);
        jsonObject.put("pubaccid", pubaccid);
        jsonObject.put("deviceid", deviceid);
        jsonObject.put("menuid", menuid);
        jsonObject.put("openid", openid);
		return jsonObject;   
	}
	
	/**
	 * Builds the pairs by chaining from Pair.p, and get() turns the chain into the returned array.
	 */
	@Override
	public Pair[] getParams() 
	{
		return Pair.p("opentoken", opentoken)
				.p("pubaccid", pubaccid)
				.p("deviceid", deviceid)
				.p("menuid", menuid)
				.p("openid", openid)
				.get();
	}
}
