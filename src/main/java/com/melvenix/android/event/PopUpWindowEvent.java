/*
 * Has no fields; receiving an instance is itself the whole message.
 */
package com.melvenix.android.event;

/**
 * Description 出现小喇叭消息event
 */
public class PopUpWindowEvent {
    public PopUpWindowEvent() {
        super();
    }
}
