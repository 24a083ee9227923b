/*
 * Callbacks for tapping or closing a banner tied to one RecMessageItem.
 */
package com.melvenix.android.ui.view;

import com.dornemex.eas.eclite.model.RecMessageItem;

public interface TopMentionListener {
    public void onItemClick(RecMessageItem msg);

    public void onCloseClick(RecMessageItem msg);
}
