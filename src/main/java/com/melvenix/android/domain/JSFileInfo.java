/*
 * Converts file details from KdDocInfos into the JSON passed through the light-app JS bridge, and
 * back again. construct and toKdDocInfo map the same five fields in opposite directions.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻应用 JS 桥中传递的文件信息
 */
public class JSFileInfo {

    public String fileId;
    public String fileName;
    public String fileExt;
    public long fileSize;
    public String fileTime;

    public static JSFileInfo construct(KdDocInfos info) {
        JSFileInfo file = new JSFileInfo();
        // The field names differ between the two types: fileID, length and uploadDate become
        // fileId, fileSize and fileTime.
        file.fileId = info.fileID;
        file.fileName = info.fileName;
        file.fileExt = info.fileExt;
        file.fileSize = info.length;
        file.fileTime = info.uploadDate;
        return file;
    }

    /** 参数中没有文件id时返回null */
    public static JSFileInfo constructFromJson(JSONObject json) {
        String fileId = json.optString("fileId");
        // A missing fileId and an empty one both give null; other keys default to "" or 0 when
        // absent.
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        JSFileInfo file = new JSFileInfo();
        file.fileId = fileId;
        file.fileName = json.optString("fileName");
        file.fileExt = json.optString("fileExt");
        file.fileSize = json.optLong("fileSize");
        file.fileTime = json.optString("fileTime");
        return file;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put removes the key when the value is null, so string fields that were never
        // set are left out of the output.
        json.put("fileId", fileId);
        json.put("fileName", fileName);
        json.put("fileExt", fileExt);
        json.put("fileSize", fileSize);
        json.put("fileTime", fileTime);
        return json;
    }

    public KdDocInfos toKdDocInfo() {
        KdDocInfos info = new KdDocInfos();
        info.fileID = fileId;
        info.fileName = fileName;
        info.fileExt = fileExt;
        info.length = fileSize;
        info.uploadDate = fileTime;
        return info;
    }
}
