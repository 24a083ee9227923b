/*
 * Enum of inbox tabs whose display labels are read from string resources through the application
 * instance.
 */
package com.melvenix.android.data;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public enum InboxCategory {
    /**
     * Labels are resolved once, at class initialization, so the application instance must already
     * exist.
     */
    inbox(EContactApplication.getInstance().getString(R.string.mention_reply)),
    mention(EContactApplication.getInstance().getString(R.string.mention)),
    comment(EContactApplication.getInstance().getString(R.string.reply));

    private String mDisplayName;

    private InboxCategory(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }
}
