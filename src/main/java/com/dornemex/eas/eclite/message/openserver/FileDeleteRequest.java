/*
 * Collects the parameters for deleting a file into one JSON object through setters, then getEntity
 * turns that object into the request body and getSendPath gives the address to post it to. Each
 * setter overwrites any earlier value for its key, and only keys that were set appear in the body.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.config.MelvenixConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除我的文件（我上传的、我下载的、我收藏的），JSON 正文 POST 到文档服务的 actionPath
 */
public class FileDeleteRequest {
	private String url;
	private String actionPath;
	private JSONObject jsonobject;

	public FileDeleteRequest(String url, String actionPath) {
		this.url = url;
		this.actionPath = actionPath;
		jsonobject = new JSONObject();
	}

	/**
	 * Serialises whatever keys have been set so far; if no setter was called, the body is an empty
	 * object.
	 */
	public String getEntity() {
		return jsonobject.toString();
	}

	public String getSendPath() {
		// The two parts are simply concatenated, with no separator inserted between the configured
		// address and actionPath.
		return MelvenixConfiguration.getMelveNixIp() + actionPath;
	}

	public void setNetworkId(String networkId) throws JSONException {
		jsonobject.put("networkId", networkId);
	}

	public void setFileID(String fileID) throws JSONException {
		jsonobject.put("fileId", fileID);
	}

	public void setDocId(String docId) throws JSONException {
		jsonobject.put("docId", docId);
	}

	public void setDocTypes(String docTypes) throws JSONException {
		jsonobject.put("docTypes", docTypes);
	}

	public void setDocBoxId(String docBoxId) throws JSONException {
		jsonobject.put("docBoxId", docBoxId);
	}

	public void setUserId(String userId) throws JSONException {
		jsonobject.put("userId", userId);
	}
}
