/*
 * Decodes an app-info reply, taking downloadURL and qrcode from the data object; both stay null
 * when data is absent or JSON null.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class AppInfoResponse extends Response {

	private String downloadURL;
	private String qrcode;

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {

		if (!bodyJSON.isNull("data")) {
			// getJSONObject throws if data is present but is not an object, so decoding fails
			// instead of leaving the fields half set.
			JSONObject data = bodyJSON.getJSONObject("data");
			this.downloadURL = getString(data, "downloadURL");
			this.qrcode = getString(data, "qrcode");
		}

	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

}
