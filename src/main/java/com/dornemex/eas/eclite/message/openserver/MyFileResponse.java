/*
 * Turns the "data" array of the body into KdDirOrFile entries appended to dirOrFiles. Each entry
 * wraps a KdDocInfos built from one array element, with null as the first constructor argument.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFileResponse extends Response 
{
	public List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception 
	{

		if (bodyJSON != null) {
			// get throws if "data" is missing, so decoding fails in that case.
			Object obj = bodyJSON.get("data");
			// Only a value whose text does not start with "{" is treated as an array. An object in
			// "data" is skipped, and the list stays as it was.
			if (!obj.toString().startsWith("{")) {
				JSONArray jsonArray = bodyJSON.getJSONArray("data");
				if (jsonArray != null) {
					if (dirOrFiles == null) {
						dirOrFiles = new ArrayList<KdDirOrFile>();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						KdDocInfos kdDocInfos = new KdDocInfos(jsonArray.optJSONObject(i));
						if (kdDocInfos != null) {
							KdDirOrFile dir = new KdDirOrFile(null, kdDocInfos);
							dirOrFiles.add(dir);
						}
					}
				}

			}
		}
	}

}
