/*
 * Decodes the logo response; both values come from the nested data object of the body.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 企业 LOGO：logo 为 Base64 编码的图片（本地已是最新时为空），updateTime 为 LOGO 的更新时间
 */
public class CustomerLogoDownloadResponse extends Response {
	private String logo;
	private String updateTime;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject throws if data is missing or is not an object, which fails decodeBody
		// before either field is set.
		JSONObject data = bodyJSON.getJSONObject("data");
		logo = getString(data, "logo");
		updateTime = getString(data, "updateTime");
	}

	public String getLogo() {
		return logo;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
