package com.melvenix.android.domain;

/**
 * 短邮详情中成员网格的一项
 * type：0 成员，1 添加按钮，2 移除按钮
 */
public class DataHolder {

    /**
     * Takes only the values 0, 1 and 2 listed above.
     */
    public int type;
    public User user;
}
