package com.melvenix.android.domain;

import java.util.Map;

/**
 * 未读数统计：收件箱、私信、待办、工作圈通知等
 */
public class Count {

    private int inbox_count;
    private long dm;
    private int followers;
    private long todo_unread;
    private String latestInboxMsgContent;
    private long latestInboxMsgDate;
    private String latestGroupMsgContent;
    private long latestGroupMsgDate;
    /** 各工作圈（以子域名为键）的通知数 */
    private Map<String, Integer> communityNotices;
    private boolean tokenExpired;

    public int getInbox_count() {
        return inbox_count;
    }

    public void setInbox_count(int inbox_count) {
        this.inbox_count = inbox_count;
    }

    public long getDm() {
        return dm;
    }

    public void setDm(long dm) {
        this.dm = dm;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setTodo_unread(long todo_unread) {
        this.todo_unread = todo_unread;
    }

    public String getLatestInboxMsgContent() {
        return latestInboxMsgContent;
    }

    public long getLatestInboxMsgDate() {
        return latestInboxMsgDate;
    }

    public String getLatestGroupMsgContent() {
        return latestGroupMsgContent;
    }

    public long getLatestGroupMsgDate() {
        return latestGroupMsgDate;
    }

    public void setLatestGroupMsgDate(long latestGroupMsgDate) {
        this.latestGroupMsgDate = latestGroupMsgDate;
    }

    /**
     * Returns the stored map itself, not a copy. It stays null until something fills it.
     */
    public Map<String, Integer> getCommunityNotices() {
        return communityNotices;
    }

    public void setTokenExpired(boolean tokenExpired) {
        this.tokenExpired = tokenExpired;
    }
}
