/*
 * Holds one custom emotion row as a plain bean: owner user id, pack, emotion id, type, a time
 * string, and static and animated thumbnail ids. Each setter stores its value as given, and
 * nothing converts or checks the fields.
 */
package com.melvenix.android.domain;

/**
 * 自定义表情（本地表情库表中的一行）
 * type：1 静态图，2 动图
 */
public class EmotionDBEntity {

    private String userId;
    private String emotionPack;
    private String emotionId;
    /**
     * An int with no range check, so values other than 1 or 2 are stored unchanged.
     */
    private int type;
    /**
     * Kept as a string, so no date parsing or formatting happens here.
     */
    private String time;
    private String staticThumbnailId;
    private String dynmicThumbnailId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmotionPack() {
        return emotionPack;
    }

    public void setEmotionPack(String emotionPack) {
        this.emotionPack = emotionPack;
    }

    public String getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(String emotionId) {
        this.emotionId = emotionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStaticThumbnailId() {
        return staticThumbnailId;
    }

    public void setStaticThumbnailId(String staticThumbnailId) {
        this.staticThumbnailId = staticThumbnailId;
    }

    public String getDynmicThumbnailId() {
        return dynmicThumbnailId;
    }

    public void setDynmicThumbnailId(String dynmicThumbnailId) {
        this.dynmicThumbnailId = dynmicThumbnailId;
    }
}
