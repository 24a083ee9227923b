/*
 * Thread whose interrupt() also sets a volatile flag, so run() can keep polling isCancelled() even
 * after the thread's interrupt status has been cleared.
 */
package com.melvenix.android.service;

/**
 * 可取消的线程：调用 interrupt() 即取消，run() 中用 isCancelled() 判断是否该结束
 */
public class CancelableThread extends Thread {

    private volatile boolean cancelled = false;

    @Override
    public void interrupt() {
        cancelled = true;
        super.interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
