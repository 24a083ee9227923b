/*
 * Public view fields of one gallery picture cell; nothing here assigns them, so the caller must
 * fill them.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class GalleryViewHolder {
    public View selectLayout;
    public ImageView image;
    public TextView mItemCheck;
    public CheckBox itemCheck;

}
