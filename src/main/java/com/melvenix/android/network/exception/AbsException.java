/*
 * Exception that keeps its message in msg and an HTTP status code that stays -1 unless a
 * constructor taking statusCode sets it.
 */
package com.melvenix.android.network.exception;

/**
 * 网络请求及后台任务的异常基类
 * msg：错误信息（服务器返回的正文或异常描述），statusCode：HTTP 返回码（未知时为 -1）
 */
public class AbsException extends Exception {

    private static final long serialVersionUID = 5240917352840173915L;

    public String msg;
    private int statusCode = -1;

    public AbsException(String detailMessage) {
        super(detailMessage);
        msg = detailMessage;
    }

    public AbsException(String detailMessage, int statusCode) {
        this(detailMessage);
        this.statusCode = statusCode;
    }

    public AbsException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
        msg = detailMessage;
    }

    public AbsException(Exception exception) {
        super(exception);
        // With only a cause, the message is the cause's toString, e.g. wrapping
        // IOException("timeout") gives msg "java.io.IOException: timeout".
        msg = getMessage();
    }

    public AbsException(String detailMessage, Exception exception, int statusCode) {
        this(detailMessage, exception);
        this.statusCode = statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
