/*
 * Carries a Group with a show flag; both stay mutable through setters after construction, so a
 * receiver can change them on the same instance it was given.
 */
package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.Group;

/**
 * Description:声网通知event
 */
public class AgoraCommingNotEvent {
    private Group group;
    private boolean isShow;

    public AgoraCommingNotEvent(Group group, boolean isShow) {
        this.group = group;
        this.isShow = isShow;
    }

    public Group getGroup() {
        return this.group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public boolean isShow() {
        return this.isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }
}
