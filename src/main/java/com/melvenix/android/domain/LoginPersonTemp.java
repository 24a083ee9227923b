/*
 * Plain record for a login account that was used before.
 */
package com.melvenix.android.domain;

/**
 * 登录过的帐号，用于登录页的帐号列表
 */
public class LoginPersonTemp {

    public String id;
    /** 登录名（手机号或邮箱） */
    public String name;
    /** 头像地址 */
    public String profile;
}
