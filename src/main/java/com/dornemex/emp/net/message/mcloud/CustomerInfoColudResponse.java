/*
 * Decodes customer details from the data object and adds a validation step that fails when the
 * server address or the customer name is blank, and otherwise hands over to the base check.
 * validate reads the fields that decodeBody sets, so the two work in that order.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.OpResult;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import org.json.JSONObject;

/**
 * 获得客户信息返回值结果对象
 */
public class CustomerInfoColudResponse extends Response {
	private String welcome;
	private String url;
	private String customerName;
	private boolean security;
	private int agreement;

	public CustomerInfoColudResponse() {
	}

	@Override
	public OpResult validate() {
		// url is checked before customerName, so a reply where both are blank reports only the
		// address message.
		if (StringUtils.isBlank(url)) {
			return OpResult.fail("服务器的地址不能为空");
		}
		if (StringUtils.isBlank(customerName)) {
			return OpResult.fail("客户名称不能为空");
		}
		return super.validate();
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// Every key is required. A missing data object, or any missing or mistyped key, throws
		// JSONException. security must be a JSON boolean or the string true or false; 0 or 1
		// throws, unlike the int security field read by AuthResponse.
		JSONObject obj = bodyJSON.getJSONObject("data");
		welcome = obj.getString("welcome");
		url = obj.getString("url");
		security = obj.getBoolean("security");
		customerName = obj.getString("customerName");
		agreement = obj.getInt("agreement");
	}

	public String getWelcome() {
		return welcome;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSecurity() {
		return security;
	}

	public void setSecurity(boolean security) {
		this.security = security;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getAgreement() {
		return agreement;
	}

	public void setAgreement(int agreement) {
		this.agreement = agreement;
	}
}
