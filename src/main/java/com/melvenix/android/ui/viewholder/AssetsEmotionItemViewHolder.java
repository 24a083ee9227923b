/*
 * Holds the image and label views of one grid cell. They are looked up by id once in the
 * constructor, so binding code can reuse them through the getters without searching the cell
 * again.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 表情面板中的内置动态表情格子：图片和名称
 */
public class AssetsEmotionItemViewHolder extends RecyclerView.ViewHolder {

    private ImageView mImageView;
    private TextView mTextView;

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public AssetsEmotionItemViewHolder(View itemView) {
        super(itemView);
        // Both ids must be in the item layout; if one is missing, its getter returns null.
        mImageView = (ImageView) itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        mTextView = (TextView) itemView.findViewById(R.id.status_gif_expression_gridview_textview);
    }
}
