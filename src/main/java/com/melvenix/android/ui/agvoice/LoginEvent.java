/*
 * Carries one login state change as one of the TYPE_ codes, with optional fd and ecode numbers
 * that stay 0 when a shorter constructor is used.
 */
package com.melvenix.android.ui.agvoice;

public class LoginEvent {

    public static final int TYPE_LOGIN_FAILED = -1;

    public static final int TYPE_LOGOUT = 0;

    public static final int TYPE_LOGIN_SUCCESS = 1;

    public static final int TYPE_RECONNECTING = 2;

    public static final int TYPE_RECONNECTED = 3;

    private int type;

    private int fd;

    private int ecode;

    public LoginEvent(int type) {
        this.type = type;
    }

    public LoginEvent(int type, int fd) {
        this.fd = fd;
        this.type = type;
    }

    /**
     * Only this constructor sets ecode. The setters can change any field after construction.
     */
    public LoginEvent(int type, int fd, int ecode) {
        this.type = type;
        this.fd = fd;
        this.ecode = ecode;
    }

    public int getFd() {
        return fd;
    }

    public void setFd(int fd) {
        this.fd = fd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEcode() {
        return ecode;
    }

    public void setEcode(int ecode) {
        this.ecode = ecode;
    }
}
