/*
 * Decodes a company-name reply by reading companyName from the nested data object of the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

/**
 * 企业名称：data.companyName
 */
public class GetComNameByEidResponse extends Response {
	public String companyName;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// getJSONObject throws when data is missing, so the decode fails instead of leaving
		// companyName unset.
		companyName = getString(bodyJSON.getJSONObject("data"), "companyName");
	}
}
