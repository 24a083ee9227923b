/*
 * Pairs a flag with a list of RecMessageItem; the constructor stores the list reference itself, so
 * later changes to that list show through this event.
 */
package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.List;

public class GetUnreadMsgChangedEvent {
    public boolean isSecreateMsg = false;

    public List<RecMessageItem> secreatMsgList;

    public GetUnreadMsgChangedEvent(boolean isSecreateMsg,
                                    List<RecMessageItem> secreatMsgList) {
        this.isSecreateMsg = isSecreateMsg;
        this.secreatMsgList = secreatMsgList;
    }
}
