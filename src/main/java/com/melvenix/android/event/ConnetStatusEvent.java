/*
 * Holds a status code, failure and close messages and a retry count, all public and mutable; the
 * empty constructor leaves numbers 0 and messages null.
 */
package com.melvenix.android.event;

/**
 * Description 消息中心连接状态event
 */
public class ConnetStatusEvent {
    public int status;
    public String failedMsg;
    public String closeMsg;
    public int retryCount;

    public ConnetStatusEvent(int status, String failedMsg, String closeMsg, int retryCount) {
        super();
        this.status = status;
        this.failedMsg = failedMsg;
        this.closeMsg = closeMsg;
        this.retryCount = retryCount;
    }

    public ConnetStatusEvent() {
        super();
    }
}
