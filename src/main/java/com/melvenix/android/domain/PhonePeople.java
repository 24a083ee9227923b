/*
 * Holds a phone contact's name, number and selection flag behind getters, plus public invite and
 * activation fields. This class assigns none of its private fields itself.
 */
package com.melvenix.android.domain;

/**
 * 手机通讯录联系人及其在工作圈中的状态
 */
public class PhonePeople {

    private String name;
    private String number;
    private boolean checked;
    /** 已邀请 */
    public boolean isInvited;
    /** 激活状态 */
    public String activedStatus;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }
}
