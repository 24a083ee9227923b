/*
 * Parses an upload response and keeps the file ID found under its result key.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 附件数据
 */
public class UploadFile implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fileId;

	/**
	 * Only malformed JSON throws, and the raw text is added to the message; a missing result key
	 * leaves fileId as an empty string.
	 */
	public UploadFile(String jsonStr) throws WeiboException {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage() + ":" + jsonStr, e);
		}

		constructJson(json);
	}

	private void constructJson(JSONObject json) {
		fileId = json.optString("result");
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

}
