/*
 * Sends mid, userName and password to openaccess/user/openidinfo in pure JSON mode. The stored
 * password is never sent as is: it is first passed, together with userName, through
 * ShellUtils.encodeLoginInfo, both in the JSON body and in the pair list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

import org.json.JSONObject;

public class OpenIdInfoRequest extends Request 
{
	private String mid;
	private String userName;
	private String password;
	
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void genMetaData() 
	{	   		
		setTypeAndAction(3, "openaccess/user/openidinfo");
	}
	
	@Override
	public boolean isPureJSONRequestMode()
	{
		return true;
	}

	@Override
	public JSONObject getPureJSON() throws Exception 
	{	   		
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("mid", mid);
		jsonObject.put("userName", userName);
		// encodeLoginInfo takes userName as well as password, so userName must be set before the
		// body is built if the encoded value is to use it.
		jsonObject.put("password", ShellUtils.encodeLoginInfo(userName,password));
		return jsonObject;  
	}
	
	@Override
	public Pair[] getParams() 
	{
		return Pair.p("mid", mid)
				.p("userName", userName)
				.p("password", ShellUtils.encodeLoginInfo(userName,password)).get();
	}
}
