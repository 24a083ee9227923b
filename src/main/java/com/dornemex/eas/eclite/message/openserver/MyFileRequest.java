/*
 * Builds the JSON entity for a file-list call one value at a time. Each setter stores its value in
 * a field and also writes it under a key into one shared JSONObject, and getEntity returns that
 * object's text. getSendPath joins the address from MelvenixConfiguration.getMelveNixIp with
 * actionPath. Because the JSONObject holds only what setters have put into it, the entity contains
 * only the values set before getEntity is called.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.config.MelvenixConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFileRequest {
	private String url;
	private String actionPath;
	private String networkId;
	private String fileID;
	private int pageSize;
	private int pageIndex;
	private String type;
	private boolean desc;
	private String filter;
	private int sort;
	private String docBoxId;
	private String fileExt;
	private String threadId;
	private String dedicatorId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getActionPath() {
		return actionPath;
	}

	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}


	/**
	 * Both constructors create this object and nothing replaces it, so every setter writes into
	 * the same object. Calling a setter twice overwrites the key it wrote before.
	 */
	private JSONObject jsonobject;

	public MyFileRequest(String url, String actionPath) {
		this.url = url;
		this.actionPath = actionPath;
		jsonobject = new JSONObject();

	}

	/**
	 * This constructor leaves actionPath null, so getSendPath appends the text "null" to the
	 * address.
	 */
	public MyFileRequest(String url) {
		this.url = url;
		jsonobject = new JSONObject();

	}

	/**
	 * Serialises only the keys written so far. Before any setter runs, it returns "{}".
	 */
	public String getEntity() {
		return jsonobject.toString();
	}

	public String getSendPath() {
		return  MelvenixConfiguration.getMelveNixIp()+actionPath;
	}

	public String getNetworkId() {
		return networkId;
	}

	/**
	 * put can throw JSONException, which this setter passes on. With org.json, a null networkId
	 * removes the key instead of writing null.
	 */
	public void setNetworkId(String networkId) throws JSONException {
		this.networkId = networkId;
		jsonobject.put("networkId", networkId);
	}

	public int getPageSzie() {
		return pageSize;
	}

	public void setPageSize(int pageSize) throws JSONException {
		this.pageSize = pageSize;
		jsonobject.put("pageSize", pageSize);
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) throws JSONException {
		this.fileID = fileID;
		// The field is named fileID, but the JSON key is written as "fileId".
		jsonobject.put("fileId", fileID);
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) throws JSONException {
		this.pageIndex = pageIndex;
		jsonobject.put("pageIndex", pageIndex);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) throws JSONException {
		this.type = type;
		jsonobject.put("type", type);
	}

	public boolean isDesc() {
		return desc;
	}

	/**
	 * Booleans and ints are written as JSON values, not as strings. For example, setDesc(true)
	 * adds "desc":true and setPageSize(20) adds "pageSize":20.
	 */
	public void setDesc(boolean desc) throws JSONException {
		this.desc = desc;
		jsonobject.put("desc", desc);
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) throws JSONException {
		this.filter = filter;
		jsonobject.put("filter", filter);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) throws JSONException {
		this.sort = sort;
		jsonobject.put("sort", sort);
	}

	public String getDocBoxId() {
		return docBoxId;
	}

	public void setDocBoxId(String docBoxId) throws JSONException {
		this.docBoxId = docBoxId;
		jsonobject.put("docBoxId", docBoxId);
	}

	public String getThreId() {
		return threadId;
	}

	public void setThreadId(String threadId) throws JSONException {
		this.threadId = threadId;
		jsonobject.put("threadId", threadId);
	}

	public String getDedicatorId() {
		return dedicatorId;
	}

	public void setDedicatorId(String dedicatorId) throws JSONException {
		this.dedicatorId = dedicatorId;
		jsonobject.put("dedicatorId", dedicatorId);
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) throws JSONException {
		this.fileExt = fileExt;
		jsonobject.put("fileExt", fileExt);
	}
}
