/*
 * Holds the result of an update check. parse reads "flag" and hands a present, non-null
 * "pubAccount" object to PublicAccountNeedUpdateInfo.parse, so getPubAccountNeedUpdateInfo returns
 * null when that key is absent.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONObject;

public class NeedUpdateInfo {
	boolean flag;
	PublicAccountNeedUpdateInfo pubAccountNeedUpdateInfo;// 公众帐号列表信息, 这个是否需要更新
	public static NeedUpdateInfo parse(JSONObject json) throws Exception {
		NeedUpdateInfo rtn = new NeedUpdateInfo();
		rtn.flag = Response.getBoolean(json, "flag");
		if (json.has("pubAccount") && !json.isNull("pubAccount")) {
			rtn.pubAccountNeedUpdateInfo = PublicAccountNeedUpdateInfo.parse(json.getJSONObject("pubAccount"));
		}
		
		return rtn;
	}
	public boolean isNeedUpdate(){
		return flag;
	}
	public PublicAccountNeedUpdateInfo getPubAccountNeedUpdateInfo(){
		return pubAccountNeedUpdateInfo;
	}
}
