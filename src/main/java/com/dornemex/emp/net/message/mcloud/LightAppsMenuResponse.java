/*
 * Turns the data array into LightAppInfo items holding name, url, titleBgColor and titlePbColor.
 * Items are kept in array order and exposed through getList.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.LightAppInfo;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LightAppsMenuResponse extends Response
{

	private List<LightAppInfo> list = new ArrayList<LightAppInfo>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception
	{
		if (!bodyJSON.isNull("data"))
		{
			// If data is sent as an empty string, decoding returns early with an empty list.
			if (bodyJSON.optString("data").length() == 0)
				return;
			JSONArray jsonArray = bodyJSON.optJSONArray("data");
			JSONObject jsonObject = null;
			LightAppInfo lightAppInfo = null;
			for (int i = 0; i < jsonArray.length(); i++)
			{
				jsonObject = jsonArray.getJSONObject(i);
				lightAppInfo = new LightAppInfo();
				lightAppInfo.setName(jsonObject.optString("name"));
				lightAppInfo.setUrl(jsonObject.optString("url"));
				lightAppInfo.setTitleBgColor(jsonObject.optString("titleBgColor"));
				lightAppInfo.setTitlePbColor(jsonObject.optString("titlePbColor"));
				// Items are appended to the existing list, so it grows with each element decoded;
				// missing keys become empty strings through optString.
				list.add(lightAppInfo);
			}
		}
	}

	public List<LightAppInfo> getList()
	{
		return list;
	}

}
