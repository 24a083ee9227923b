/*
 * Summarizes a group from a list response, built from one JSONObject or from a JSON array string
 * by getGroupInfoList, with two yes/no checks on the parsed fields. Keys are read with optString
 * and optInt, so missing keys give empty strings or 0. A null object, or the no-arg constructor,
 * leaves every string null and isAllowInto false.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo implements Serializable {

	private static final long serialVersionUID = 4097650635691758942L;
	
	private String id;
	private String name;
	private String imageUrl;
	private String subDomainName;
	private String subType;
	private String logoUrl;
	private String type;
	private String inviter;
	private boolean isAllowInto;
	private String code;
	
	public GroupInfo(JSONObject json){
		super();
		if(json!=null){
			id = json.optString("id");
			name = json.optString("name");
			// The image URL comes from the url key, while logoUrl comes from logo_url.
			imageUrl = json.optString("url");
			subDomainName = json.optString("sub_domain_name");
			subType = json.optString("subType");
			logoUrl = json.optString("logo_url");
			type = json.optString("type");
				inviter = json.optString("inviter");
			// Only the integer 1 under the key isALLowInto counts as true; 0, any other number or
			// a missing key gives false.
			isAllowInto = json.optInt("isALLowInto") == 1 ? true : false;
			code = json.optString("code");
		}
	}
	
	/**
	 * Case-sensitive: only a subType of exactly TEAM returns true, and a null subType returns
	 * false.
	 */
	public boolean checkIfCanJoin (){
		//非TEAM的群，不能加入
		return ("TEAM".equals(subType)) ? true : false;
	}
	
	/**
	 * Returns the same flag as isAllowInto().
	 */
	public boolean ifHasAddedInto() { 
		return isAllowInto; 
		}
	public GroupInfo() {
		super();
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getSubDomainName() {
		return subDomainName;
	}

	public void setSubDomainName(String subDomainName) {
		this.subDomainName = subDomainName;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}
	
	public String getLogoUrl() {
		return logoUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getInviter() {
		return inviter;
	}
	
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	
	public boolean isAllowInto() {
		return isAllowInto;
	}
	
	public void setAllowInto(boolean isAllowInto) {
		this.isAllowInto = isAllowInto;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Returns null for null input, and throws WeiboException carrying the raw text when it is not
	 * a JSON array. An element that is not an object still adds a GroupInfo with all fields unset,
	 * since optJSONObject passes null to the constructor.
	 */
	public static ArrayList<GroupInfo> getGroupInfoList(String json) throws WeiboException {
		ArrayList<GroupInfo> fis = null;
		if (json == null) {
			return null;
		} else {
			try {
				JSONArray ja = new JSONArray(json);
				int listSize = ja.length();
				fis = new ArrayList<GroupInfo>();
				for (int i = 0; i < listSize; i++) {
					GroupInfo cci = new GroupInfo(ja.optJSONObject(i));
					if(cci!=null){
						fis.add(cci);
					}
				}
			} catch (JSONException jsone) {
				throw new WeiboException(jsone.getMessage() + ":" + json, jsone);
			}
		}
		return fis;
	}
}
