/*
 * Enum of status timeline kinds, each holding a localized label read from string resources through
 * the application instance.
 */
package com.melvenix.android.data;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public enum StatusCategory {
	/**
	 * Labels resolve once during class initialization, so the application instance must exist
	 * first, and labels do not follow later locale changes.
	 */
	publicTimeline(EContactApplication.getInstance().getResources().getString(R.string.publictimeline)),
	friendsTimeline(EContactApplication.getInstance().getResources().getString(R.string.friendstimeline)),
	hotsTimeline(EContactApplication.getInstance().getResources().getString(R.string.hotstimeline)),
	bulletinTimeline(EContactApplication.getInstance().getResources().getString(R.string.bulletintimeline));

    private String mDisplayName;

    private StatusCategory(String displayName) {
        this.mDisplayName = displayName;
    }

    public String  getDisplayName() {
        return this.mDisplayName;
    }
}
