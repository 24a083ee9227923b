/*
 * Decodes the searched hot app list and rewrites the portal app cache with it. Cached types 2 and
 * 4 are cleared, each entry is inserted as portal type 2, and then update is called with the local
 * app ids for type 2 and the value 4.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * ClassName: PortalHotResponse<br>
 * Function: 基础应用搜索list-响应<br>
 *
 */
public class PortalHotResponse extends Response
{

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception
	{

		JSONArray dataArray = bodyJSON.getJSONArray("data");
		
		if (dataArray != null)
		{
			// Clearing happens only for a non-empty array, so an empty response leaves the old
			// cache as it was.
			if (dataArray.length() >= 1) {
				// 清空缓存
				PortalAppCacheItem.clean(2);
				PortalAppCacheItem.clean(4);
			}
			for (int i = 0; i < dataArray.length(); i++)
			{
				PortalModel pm = new PortalModel();
				JSONObject  pmObject = dataArray.getJSONObject(i);
				if (pmObject.has("appType"))
				{
					pm.setAppType(pmObject.getInt("appType"));
				}
				if (pmObject.has("appId"))
				{
					pm.setAppId(pmObject.optString("appId"));
				}
				if (pmObject.has("appClientId"))
				{
					pm.setAppClientId(pmObject.getInt("appClientId"));
				}
				if (pmObject.has("appName"))
				{
					pm.setAppName(pmObject.getString("appName"));
				}
				if (pmObject.has("appStatus"))
				{
					pm.setAppStatus(pmObject.getInt("appStatus"));
				}
				if (pmObject.has("appLogo"))
				{
					pm.setAppLogo(pmObject.getString("appLogo"));
				}
				if (pmObject.has("appClientSchema"))
				{
					pm.setAppClientSchema(pmObject.getString("appClientSchema"));
				}
				if (pmObject.has("appDldURL"))
				{
					pm.setAppDldURL(pmObject.getString("appDldURL"));
				}
				if (pmObject.has("webURL"))
				{
					pm.setWebURL(pmObject.getString("webURL"));
				}
				if (pmObject.has("appNote"))
				{
					pm.setAppNote(pmObject.getString("appNote"));
				}
				if (pmObject.has("appClientVersion"))
				{
					pm.setAppClientVersion(pmObject.getString("appClientVersion"));
				}
				if (pmObject.has("packageName"))
				{
					pm.setPackageName(pmObject.getString("packageName"));
				}
				pm.setPortalType(2);
				// Each model is inserted as soon as it is built. If a later entry throws, the
				// cache holds only the entries before it, because the clear has already run.
				PortalAppCacheItem.insert(pm);
			}
			// Runs after all inserts, so it sees the full new set.
			PortalAppCacheItem.update(LocalAppCacheItem.getLocalAppid(2), 4);
		}
	}

}
