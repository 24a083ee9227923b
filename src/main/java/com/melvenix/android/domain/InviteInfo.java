/*
 * Carries an invitation's url, timeline, title and description read from a JSON object; missing
 * keys become empty strings.
 */
package com.melvenix.android.domain;

import org.json.JSONObject;

/*
 * 邀请好友 实体
 */
public class InviteInfo {

public String  url=null;
public String  timeline=null;
public String  title=null;
public String  description=null;

	public InviteInfo(JSONObject appObject) {
		url = appObject.optString("url");
		timeline = appObject.optString("timeline");
		title = appObject.optString("title");
		description = appObject.optString("description");
	}
	/**
	 * Leaves all four fields null.
	 */
	public InviteInfo() {
	}
}
