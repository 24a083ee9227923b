/*
 * Carries one change of join state. The constructor used decides whether account (one person
 * joined or left) or accounts (the full list) is set; the other stays null.
 */
package com.melvenix.android.ui.agvoice;

/**
 * 语音会议的加入状态变化：-1 加入失败，0 已离开，1 已加入，2 与会人员名单，3 有人加入，4 有人离开
 */
public class JoinEvent {

    private final int type;
    /** 加入或离开的人 */
    private String account;
    /** 与会人员名单 */
    private String[] accounts;

    public JoinEvent(int type) {
        this.type = type;
    }

    public JoinEvent(int type, String account) {
        this.type = type;
        this.account = account;
    }

    public JoinEvent(int type, String[] accounts) {
        this.type = type;
        this.accounts = accounts;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }

    public String[] getAccounts() {
        return accounts;
    }
}
