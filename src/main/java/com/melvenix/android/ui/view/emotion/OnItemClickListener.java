package com.melvenix.android.ui.view.emotion;

import android.view.View;

import com.melvenix.android.data.dataitem.IEmotionDataItem;

/**
 * Receives a tapped emotion along with its page, its position and its data item.
 */
public interface OnItemClickListener {
    void onClick(View view, int page, int position, IEmotionDataItem dataItem);
}
