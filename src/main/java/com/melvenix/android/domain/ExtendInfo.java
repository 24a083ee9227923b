/*
 * Holds one inbox-style entry (ids, unread count, flags, group and referenced-user names, two
 * timestamps and participant photo URLs). It is filled either by the JSONObject constructor or
 * field by field through the setters. Parsing happens once, in constructJson, which reads each
 * scalar key with opt* calls, so absent keys give empty strings, false or 0 rather than an
 * exception. The two timestamps share one date pattern, and updateTime falls back to createTime.
 * The photo list stays null unless the payload carries that key.
 */
package com.melvenix.android.domain;

import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtendInfo implements Serializable {

    public ArrayList<String> getParticipants_photo() {
        return participants_photo;
    }

    public void setParticipants_photo(ArrayList<String> participants_photo) {
        this.participants_photo = participants_photo;
    }

    private String networkId = "";

    private String userId = "";

    private int unReadCount = 0;

    private String refId = "";

    private String type = "";

    private String content = "";

    private boolean delete = false;

    private boolean isNew = false;

    private boolean isUpdate = false;

    private String groupId = "";

    private String groupName = "";

    private String refUserId = "";

    private String refUserName = "";

    private Date updateTime;

    private Date createTime;

    /**
     * Null until a setter assigns it or constructJson sees a non-null participants_photo key;
     * after that it is a list, possibly empty.
     */
    private ArrayList<String> participants_photo;


    /**
     * Leaves every field at its initial value: empty strings, 0, false, and null dates and photo
     * list.
     */
    public ExtendInfo(){}

    /**
     * json must not be null, since constructJson calls methods on it without a check.
     */
    public ExtendInfo(JSONObject json) throws WeiboException {
        constructJson(json);
    }

    private void constructJson(JSONObject json) throws WeiboException {

        networkId = json.optString("networkId");
        userId = json.optString("userId");
        // Both dates use one pattern: weekday, month, day, time with milliseconds, zone and year.
        createTime = JSONUtil.parseDate(json.optString("createTime"), "EEE MMM dd HH:mm:ss.SSS z yyyy");
        updateTime = JSONUtil.parseDate(json.optString("updateTime"), "EEE MMM dd HH:mm:ss.SSS z yyyy");

        // When updateTime yields null it takes createTime's value, so the two are then equal; if
        // createTime is null as well, both stay null.
        if (updateTime == null) {
            updateTime = createTime;
        }

        // A missing flag reads as false and a missing unReadCount as 0, so a sparse payload still
        // builds an object.
        delete = json.optBoolean("delete");
        isNew = json.optBoolean("isNew");
        isUpdate = json.optBoolean("isUpdate");
        unReadCount = json.optInt("unReadCount");
        refId = json.optString("refId");
        type = json.optString("type");
        content = json.optString("content");
        groupId = json.optString("groupId");
        groupName = json.optString("groupName");
        refUserId = json.optString("refUserId");
        refUserName = json.optString("refUserName");
        // 解析参与者头像
        if (!json.isNull("participants_photo")){
            // isNull is true both for an absent key and for a JSON null, so in either case the
            // list stays null; any other value creates it.
            participants_photo = new ArrayList<String>();
            JSONArray ja_photo = json.optJSONArray("participants_photo");
            // A value that is not an array makes optJSONArray return null and leaves an empty
            // list; a two-element array adds two entries in order, each taken through optString.
            if (ja_photo != null && ja_photo.length() > 0) {
                for (int j = 0; j < ja_photo.length(); j++) {
                    participants_photo.add (ja_photo.optString(j));
                }
            }
        }
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRefUserId(String refUserId) {
        this.refUserId = refUserId;
    }

    public void setRefUserName(String refUserName) {
        this.refUserName = refUserName;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getRefId() {
        return refId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRefUserId() {
        return refUserId;
    }

    public String getRefUserName() {
        return refUserName;
    }
}
