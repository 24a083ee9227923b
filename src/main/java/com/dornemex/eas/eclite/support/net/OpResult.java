/*
 * A validation result: either the shared OK instance with no message, or a new failure from fail
 * carrying its reason. Both fields are final.
 */
package com.dornemex.eas.eclite.support.net;

/**
 * 校验结果：OK 表示通过，fail(msg) 表示不通过及原因
 */
public class OpResult {

    public static final OpResult OK = new OpResult(true, null);

    public final boolean success;
    public final String msg;

    private OpResult(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static OpResult fail(String msg) {
        return new OpResult(false, msg);
    }
}
