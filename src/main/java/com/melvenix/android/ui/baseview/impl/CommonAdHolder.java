/*
 * Holds the picture, close button and clickable area of an ad row, found by id once when a holder
 * is created for a reused view.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class CommonAdHolder extends HolderItemViews {

    public CommonAdHolder(View mConvertView) {
        super(mConvertView);

        adPic = (ImageView) mConvertView.findViewById(R.id.common_ad_pic);
        adClose = (ImageView) mConvertView.findViewById(R.id.common_ad_close);
        adItem = mConvertView.findViewById(R.id.common_ad_item);
    }

    public ImageView adPic;
    public ImageView adClose;
    public View adItem;
}
