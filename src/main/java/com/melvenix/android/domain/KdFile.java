/*
 * Parses a directory listing into one flat list, folders first and then files, each wrapped in a
 * KdDirOrFile.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个目录下的内容：{"data":{"boxs":[文件夹...],"docs":[文件...]}}
 */
public class KdFile {

    public List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();

    public KdFile(JSONObject json) throws WeiboException {
        JSONObject data;
        try {
            data = json.getJSONObject("data");
        } catch (JSONException e) {
            // A missing or non-object "data" key fails the whole parse, and the message includes
            // the full JSON for diagnosis.
            throw new WeiboException(e.getMessage() + ":" + json, e);
        }
        // A missing "boxs" or "docs" array contributes nothing and does not fail the parse.
        JSONArray boxs = data.optJSONArray("boxs");
        if (boxs != null) {
            for (int i = 0; i < boxs.length(); i++) {
                dirOrFiles.add(new KdDirOrFile(new KdDocBoxs(boxs.optJSONObject(i)), null));
            }
        }
        JSONArray docs = data.optJSONArray("docs");
        if (docs != null) {
            for (int i = 0; i < docs.length(); i++) {
                dirOrFiles.add(new KdDirOrFile(null, new KdDocInfos(docs.optJSONObject(i))));
            }
        }
    }
}
