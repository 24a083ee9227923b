package com.melvenix.android.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个目录下的内容：{"boxs":[文件夹...],"docs":[文件...]}
 */
public class KdFile {

	public List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();

	public KdFile(JSONObject json) {
		JSONArray boxs = json.optJSONArray("boxs");
		if (boxs != null) {
			for (int i = 0; i < boxs.length(); i++) {
				dirOrFiles.add(new KdDirOrFile(new KdDocBoxs(boxs.optJSONObject(i)), null));
			}
		}
		JSONArray docs = json.optJSONArray("docs");
		if (docs != null) {
			for (int i = 0; i < docs.length(); i++) {
				dirOrFiles.add(new KdDirOrFile(null, new KdDocInfos(docs.optJSONObject(i))));
			}
		}
	}
}
