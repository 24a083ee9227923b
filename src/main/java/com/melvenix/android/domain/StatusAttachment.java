/*
 * Tracks one local image or video to be uploaded with a post or check-in: its local and thumbnail
 * paths, content type, upload and server ids, size, kind and rotation. It is a plain mutable
 * holder; the ids start null and are filled through setters.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 发微博、签到时待上传的附件（本地图片或视频）
 */
public class StatusAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum AttachmentType {
        UNKNOW, IMAGE, VIDEO
    }

    /** 本地路径 */
    protected String mOriginalUrl;
    /** 缩略图本地路径 */
    protected String mThumbUrl;
    public String mContentType;
    /** 上传后 multipart 返回的id */
    private String mID;
    /** 服务端文件id */
    private String mServiceID;
    private long mSize;
    /**
     * An attachment whose type was never set reads as UNKNOW, not IMAGE or VIDEO.
     */
    private AttachmentType mType = AttachmentType.UNKNOW;
    /** 图片需要旋转的角度 */
    private int mRotateDegree;

    public StatusAttachment() {
    }

    /**
     * Only the local path is set here; the thumbnail, ids, size and rotation keep their defaults.
     */
    public StatusAttachment(String originalUrl) {
        mOriginalUrl = originalUrl;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        mOriginalUrl = originalUrl;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getID() {
        return mID;
    }

    public void setID(String id) {
        mID = id;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public void setServiceID(String serviceID) {
        mServiceID = serviceID;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public AttachmentType getType() {
        return mType;
    }

    public void setType(AttachmentType type) {
        mType = type;
    }

    public int getRotateDegree() {
        return mRotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        mRotateDegree = rotateDegree;
    }
}
