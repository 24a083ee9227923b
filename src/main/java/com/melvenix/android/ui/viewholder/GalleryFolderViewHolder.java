/*
 * Public view fields of one gallery folder row, which the caller assigns itself.
 */
package com.melvenix.android.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GalleryFolderViewHolder {
    public ImageView image;
    public ImageView itemSelected;
    public TextView text;
    public TextView count;

}
