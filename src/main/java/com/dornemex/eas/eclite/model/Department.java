/*
 * Serializable record of one department membership of a person; it has fields only and no
 * behaviour.
 */
package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * 人员所在部门（兼职时有多个）
 */
public class Department implements Serializable {

    private static final long serialVersionUID = 1L;

    public String departmentId;
    public String departmentName;
    public String jobTitle;
    /** 0 主职，1 兼职 */
    public int departmentType;
    public String orgName;
}
