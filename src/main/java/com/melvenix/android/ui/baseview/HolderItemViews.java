/*
 * Base type for holders; its constructor takes the view but stores nothing.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

public abstract class HolderItemViews {

    public HolderItemViews(View mConvertView) {

    }
}
