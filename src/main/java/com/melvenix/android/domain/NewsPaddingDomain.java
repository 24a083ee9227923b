/*
 * Parameter holder for a request that fetches missing messages in a conversation. The constructor
 * takes all eight values at once, and they are exposed only through getters, with no setters.
 */
package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.Group;

/**
 * 会话消息补拉（padding）的参数
 */
public class NewsPaddingDomain {

    private String groupId;
    private String userId;
    private String msgId;
    private String type;
    private int count;
    private String lastUpdateTime;
    private Group group;
    /** 拉取方向 */
    private String getType;

    /**
     * Argument order matters: groupId, userId, msgId, type, lastUpdateTime and getType are all
     * strings, so swapped arguments still compile.
     */
    public NewsPaddingDomain(String groupId, String userId, String msgId, String type, int count,
            String lastUpdateTime, Group group, String getType) {
        this.groupId = groupId;
        this.userId = userId;
        this.msgId = msgId;
        this.type = type;
        this.count = count;
        this.lastUpdateTime = lastUpdateTime;
        this.group = group;
        this.getType = getType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Group getGroup() {
        return group;
    }

    public String getGetType() {
        return getType;
    }
}
