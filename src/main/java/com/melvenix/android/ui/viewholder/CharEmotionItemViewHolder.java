/*
 * Keeps the single image view of an emoji grid cell, found by id once when the holder is made, for
 * reuse through getImageView when the cell is bound again.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.client.R;

/**
 * 表情面板中的字符表情（小黄脸）格子
 */
public class CharEmotionItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageView;

    public ImageView getImageView() {
        return mImageView;
    }

    public CharEmotionItemViewHolder(View itemView) {
        super(itemView);
        mImageView = (ImageView) itemView.findViewById(R.id.emotion_char_grid_item_iv);
    }
}
