/*
 * Checked exception offering the four usual Exception constructor shapes, so callers must catch or
 * declare it; it adds no fields.
 */
package com.melvenix.android.exception;

public class BizException extends Exception {

    public BizException() {
    }

    public BizException(String detailMessage) {
        super(detailMessage);
    }

    public BizException(Throwable throwable) {
        super(throwable);
    }

    public BizException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
