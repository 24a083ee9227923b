/*
 * Serializable set of four boolean flags that tells a contact-selection flow which results to hand
 * back: the chosen person list, business data such as department or group ids, department
 * breakpoint info, and the chosen person id. Every flag starts false. The int constructor turns on
 * only the person-list flag, and only when it is given DEFAULT_BackType.
 */
package com.dornemex.eas.eclite.ui;

import java.io.Serializable;

/**
 * 通讯录类型
 */
public class PersonContactResultBackType implements Serializable {
    public static final int DEFAULT_BackType=1;

    //是否给出选择人员
    private boolean needPersonListBack=false;
    //用于业务模块，如需要处理联系人数据，需要部门ID，群ID等，则设置为true
    private boolean needOperateBusinessBack=false;
    //用于返回部门断点信息
    private boolean needGroupBack=false;
    //用于返回选中PersonID
    private boolean needSelectPersonId=false;

    public PersonContactResultBackType() {

    }

    /**
     * Any other value, such as 2, leaves every flag false, the same as the no-argument
     * constructor.
     */
    public PersonContactResultBackType(int backType) {
        if(backType==DEFAULT_BackType){
            setNeedPersonListBack(true);
        }
    }

    public boolean isNeedPersonListBack() {
        return needPersonListBack;
    }

    public void setNeedPersonListBack(boolean needPersonListBack) {
        this.needPersonListBack = needPersonListBack;
    }

    public boolean isNeedOperateBusinessBack() {
        return needOperateBusinessBack;
    }

    public void setNeedOperateBusinessBack(boolean needOperateBusinessBack) {
        this.needOperateBusinessBack = needOperateBusinessBack;
    }

    public boolean isNeedGroupBack() {
        return needGroupBack;
    }

    public void setNeedGroupBack(boolean needGroupBack) {
        this.needGroupBack = needGroupBack;
    }

    public boolean isNeedSelectPersonId() {
        return needSelectPersonId;
    }

    public void setNeedSelectPersonId(boolean needSelectPersonId) {
        this.needSelectPersonId = needSelectPersonId;
    }
}
