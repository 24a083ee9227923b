/*
 * Plain data holder for one visit-type option: a display title, the type string sent to the
 * server, and whether the option is selected.
 */
package com.melvenix.android.domain;

/**
 * 外勤签到的拜访类型（门店巡访、客户跟进等）
 */
public class Visit {

    private String title;
    /** 提交给服务端的类型，如 LOOK_STORE、CUSTOMER_VISIT */
    private String type;
    private boolean isCheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The setter is named setIsCheck, while the getter is isCheck.
     */
    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
