/*
 * Stores every key in the data object as an app setting through AppOperationsUtil.setAppConfig,
 * with no fixed list of keys.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.util.AppOperationsUtil;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 应用配置：data 中的每一项（如 groupManageAppID、mySignAppID）保存到本地配置
 */
public class AppConfigResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.getJSONObject("data");
		Iterator<String> keys = data.keys();
		// An empty data object stores nothing.
		while (keys.hasNext()) {
			String key = keys.next();
			AppOperationsUtil.setAppConfig(key, getString(data, key));
		}
	}
}
