/*
 * Sends phone, checkCode, password and passwordack to openaccess/user/phonechangepwd. The two
 * outputs differ. getPureJSON writes all four values as they were set. getParams passes checkCode,
 * password and passwordack each through ShellUtils.encodeLoginInfo with phone, and sends phone
 * itself unchanged.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.emp.shell.ShellUtils;

import org.json.JSONObject;

public class OpenSetPwdRequest extends Request {

	private String phone;
	private String countryCode;
	private String checkCode;
	private String password;
	private String passwordack;

	@Override
	public void genMetaData() {
		setTypeAndAction(3, "openaccess/user/phonechangepwd");
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPasswordack() {
		return passwordack;
	}

	public void setPasswordack(String passwordack) {
		this.passwordack = passwordack;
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
		// The values go in unencoded here, and with org.json any field left null is left out of
		// the body.
		jsonObject.put("phone", phone); 
		jsonObject.put("checkCode", checkCode);
		jsonObject.put("password", password);
		jsonObject.put("passwordack", passwordack);
		return jsonObject;   
	}
	
	@Override
	public Pair[] getParams() {
		// Every encoded value is built with phone as the first argument, so phone must be set
		// before getParams is called, or all three values are built from a null phone.
		return Pair
				.p("phone", phone)
				.p("checkCode", ShellUtils.encodeLoginInfo(phone, checkCode))
				.p("password", ShellUtils.encodeLoginInfo(phone, password))
				.p("passwordack",
						ShellUtils.encodeLoginInfo(phone, passwordack)).get();
	}
}
