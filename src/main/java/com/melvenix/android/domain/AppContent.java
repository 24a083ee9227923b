/*
 * Describes an app entry: its key, name, descriptions, icon, web, scheme and install URLs,
 * version, auth need and owner ids. It is built from an API JSON object, or by Gson from JSON
 * stored in a cursor row, and is then read and changed through getters and setters. Some accessors
 * do not share their field's name: the AppName pair uses name and the DownloadUrl pair uses
 * installUrl.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;
import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppContent extends BaseType implements Serializable {
	private static final long serialVersionUID = 5102886245827733337L;
	
	private String key;
	private String name;
	private String desc;
	private String detailDesc;
	private String iconUrl;
	private String httpUrl;
	private String schemeUrl;
	private String installUrl;
	private String version;
	private boolean needAuth;
	private String mobileType;
	private String networkId;
	private String id;
	private String tenantId;
	
	public AppContent(){
		
	}
	
	/**
	 * A null object leaves every string field null and needAuth false. A present object turns
	 * missing keys into empty strings and false.
	 */
	public AppContent(JSONObject json) throws WeiboException{
		if(json != null){
			key = json.optString("key");
	 		name = json.optString("name");
	 		desc = json.optString("desc");
			detailDesc = json.optString("detailDesc");
			iconUrl = json.optString("iconUrl");
			httpUrl = json.optString("httpUrl");
			schemeUrl = json.optString("schemeUrl");
			installUrl = json.optString("installUrl");
			version = json.optString("version");
			needAuth = json.optBoolean("needAuth");
			mobileType = json.optString("mobileType");
			networkId = json.optString("networkId");
			id = json.optString("id");
			tenantId = json.optString("tenantId");
		}
	}
	
	/**
	 * appList must not be null. An element that is not an object makes optJSONObject return null,
	 * which still yields an entry with all fields null. For example, [{...}, 5] produces two
	 * entries, and the second is empty.
	 */
	public static ArrayList<AppContent> constructAppContentList(JSONArray appList)throws WeiboException{
		int size = appList.length();
		ArrayList<AppContent> appContents = new ArrayList<AppContent>(size);
		for (int i=0;i<size;i++){
			appContents.add(new AppContent(appList.optJSONObject(i)));
		}
		return appContents;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
	/**
	 * The app name lives in the field name, so Gson JSON carries it under "name", not "appName".
	 */
	public void setAppName(String name){
		this.name = name;
	}
	
	public String getAppName(){
		return name;
	}
	
	public void setDesc(String desc){
		this.desc = desc;
	}
	
	public String getDesc(){
		return desc;
	}
	
	public void setDetailDesc(String detailDesc){
		this.detailDesc = detailDesc;
	}
	
	public String getDetailDesc(){
		return detailDesc;
	}
	
	public void setIconUrl(String iconUrl){
		this.iconUrl = iconUrl;
	}
	
	public String getIconUrl(){
		return iconUrl;
	}
	
	public void setHttpUrl(String httpUrl){
		this.httpUrl = httpUrl;
	}
	
	public String getHttpUrl(){
		return httpUrl;
	}
	
	public void setSchemeUrl(String schemeUrl){
		this.schemeUrl = schemeUrl;
	}
	
	public String getSchemeUrl(){
		return schemeUrl;
	}
	
	/**
	 * The download URL lives in installUrl, so Gson JSON carries it under "installUrl".
	 */
	public void setDownloadUrl(String installUrl){
		this.installUrl = installUrl;
	}
	
	public String getDownloadUrl(){
		return installUrl;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	
	public String getVersion(){
		return version;
	}
	
	public void setNeedAuth(boolean needAuth){
		this.needAuth = needAuth;
	}
	
	/**
	 * Defaults to false when the key was missing or the object was null.
	 */
	public boolean getNeedAuth(){
		return needAuth;
	}
	
	public void setMobileType(String mobileType){
		this.mobileType = mobileType;
	}
	
	public String getMobileType(){
		return mobileType;
	}
	
	public void setNetworkId(String networkId){
		this.networkId = networkId;
	}
	
	public String getNetworkId(){
		return networkId;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getId(){
		return id;
	}
	public void setTenantId(String tenantId){
		this.tenantId = tenantId;
	}
	
	public String getTenantId(){
		return tenantId;
	}

	/**
	 * Gson fills the private fields directly by field name without calling the setters. Any field
	 * not in the JSON keeps its default.
	 */
	public static AppContent fromJson(String json) {
		Gson gson = new Gson();
		AppContent appContent = gson.fromJson(json, AppContent.class);
		return appContent;
	}

	/**
	 * Expects the row to hold Gson JSON in a column named "json".
	 */
	public static AppContent fromCursor(Cursor cursor) {
		String json = cursor.getString(cursor.getColumnIndex("json"));
		Gson gson = new Gson();
		AppContent appContent = gson.fromJson(json, AppContent.class);
		return appContent;
	}
}
