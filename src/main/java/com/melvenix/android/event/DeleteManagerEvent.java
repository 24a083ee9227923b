/*
 * Carries the id of a manager as one public, mutable field.
 */
package com.melvenix.android.event;

/**
 * Description 删除管理员成功
 */
public class DeleteManagerEvent {
    public String managerId;

    public DeleteManagerEvent(String managerId) {
        super();
        this.managerId = managerId;
    }
}
