/*
 * Describes a document with its owner, the group or thread it belongs to, its size and its
 * download link. It is parsed from JSON or restored from a cursor's "json" column through Gson.
 * isQing, isConcration, videoTimeLength and filetype are not read from the JSON and keep their
 * defaults unless assigned.
 */
package com.melvenix.android.domain;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseType;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文档（docrest 返回的文件信息，也用于会话中分享的文件）
 */
public class KdDocInfos extends BaseType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fileID;
    public String fileName;
    public String fileExt;
    public long length;
    public String contentType;
    /** 上传时间 */
    public String uploadDate;
    /** 时间（秒） */
    public String time;
    public String userId;
    public String userName;
    public String ownerName;
    public String personId;
    public String groupId;
    public String threadId;
    public String messageId;
    public String msgId;
    public String fileDownloadUrl;
    public boolean isRead;
    public boolean encrypted;
    /** 轻应用中的文件 */
    public boolean isQing;
    /** 实为文件夹（由 KdDocBoxs 转来） */
    public boolean isConcration;
    public int videoTimeLength;
    /** 本地分类：上传、下载、收藏等 */
    public String filetype;

    public KdDocInfos() {
    }

    public KdDocInfos(JSONObject json) {
        fileID = json.optString("fileId");
        fileName = json.optString("fileName");
        fileExt = json.optString("fileExt");
        length = json.optLong("length");
        contentType = json.optString("contentType");
        uploadDate = json.optString("uploadDate");
        time = json.optString("time");
        userId = json.optString("userId");
        userName = json.optString("userName");
        ownerName = json.optString("ownerName");
        personId = json.optString("personId");
        groupId = json.optString("groupId");
        threadId = json.optString("threadId");
        messageId = json.optString("messageId");
        msgId = json.optString("msgId");
        // Key names differ here: downloadUrl, read and isEncrypted fill fileDownloadUrl, isRead
        // and encrypted. Missing keys give "", 0 or false.
        fileDownloadUrl = json.optString("downloadUrl");
        isRead = json.optBoolean("read");
        encrypted = json.optBoolean("isEncrypted");
    }

    /** 最近文件表中的一行 */
    public static KdDocInfos fromRecentCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("json"));
        // Gson restores every field stored in the JSON, including those the JSON constructor never
        // reads.
        return new Gson().fromJson(json, KdDocInfos.class);
    }

    public void setFileType(String filetype) {
        // The only setter; it stores the local category as given.
        this.filetype = filetype;
    }
}
