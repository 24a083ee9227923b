/*
 * Holds the single indicator image of one item, found by id once when the holder is created.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.client.R;

/**
 * 表情下方指示Item
 */
public class EmotionIndicatorViewHolder extends RecyclerView.ViewHolder {
    public static final int LayoutResource = R.layout.emotion_indicator_item_layout;
    private ImageView mIndicator;

    public ImageView getIndicator() {
        return mIndicator;
    }

    public void setIndicator(ImageView mIndicator) {
        this.mIndicator = mIndicator;
    }

    public EmotionIndicatorViewHolder(View itemView) {
        super(itemView);

        // The cast fails if the view under this id is not an ImageView.
        this.mIndicator = (ImageView) itemView.findViewById(R.id.iv_indicator);
    }
}
