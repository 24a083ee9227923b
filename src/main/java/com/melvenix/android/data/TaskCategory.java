/*
 * Enum of task list filters, each holding a label read from string resources when the class first
 * loads.
 */
package com.melvenix.android.data;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public enum TaskCategory {
    /**
     * Requires the application instance at class load; labels stay cached afterwards.
     */
    TASKDAIBAN(EContactApplication.getInstance().getString(R.string.to_to)),
    TASKYIBAN(EContactApplication.getInstance().getString(R.string.done)),
    TASKALL(EContactApplication.getInstance().getString(R.string.all));

    private String mDisplayName;

    private TaskCategory(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }
}
