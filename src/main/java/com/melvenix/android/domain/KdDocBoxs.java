/*
 * Holds a folder's id, name and update time parsed from JSON, with missing keys becoming empty
 * strings.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文件夹
 */
public class KdDocBoxs implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String boxName;
    /** 更新时间（秒） */
    public String updateTime;

    public KdDocBoxs(JSONObject json) {
        id = json.optString("id");
        boxName = json.optString("boxName");
        updateTime = json.optString("updateTime");
    }

    /** 以文件的形式表示文件夹，便于与文件一起存储 */
    public static KdDocInfos getKdDocInfo(KdDocBoxs box) {
        // Only the id and name carry over; updateTime is dropped, and isConcration marks the
        // result as a folder.
        KdDocInfos info = new KdDocInfos();
        info.fileID = box.id;
        info.fileName = box.boxName;
        info.isConcration = true;
        return info;
    }
}
