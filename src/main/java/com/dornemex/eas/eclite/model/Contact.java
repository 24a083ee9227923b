package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 人员的联系方式
 * type：1 手机，2 座机，3 邮箱，其他为自定义
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Any value other than 1, 2 or 3 is treated as a custom kind described by text.
     */
    public int type;
    /** 标签，如“工作” */
    public String text;
    public String value;
}
