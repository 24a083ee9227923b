/*
 * Caches the image, text and container views of one custom emotion grid cell once, at
 * construction, so a RecyclerView adapter can reuse them when it rebinds the cell. The setters
 * only swap the cached references and do not change the layout.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.client.R;

public class CustomEmotionItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Layout an adapter is expected to inflate for this holder; the ids looked up in the
     * constructor must exist in it.
     */
    public static final int LayoutResource = R.layout.gridview_custom_emotion;
    private ImageView mImageView;
    private TextView mTextView;
    private RelativeLayout mContainer;

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView mTextView) {
        this.mTextView = mTextView;
    }

    public RelativeLayout getContainer() {
        return mContainer;
    }

    public void setContainer(RelativeLayout mContainer) {
        this.mContainer = mContainer;
    }

    /**
     * Each lookup is cast directly, so a view of another type under one of these ids throws
     * ClassCastException, while a missing id leaves its field null.
     */
    public CustomEmotionItemViewHolder(View itemView) {
        super(itemView);

        mImageView = (ImageView) itemView.findViewById(R.id.status_gif_expression_gridview_imageview);
        mTextView = (TextView) itemView.findViewById(R.id.status_gif_expression_gridview_textview);
        mContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
    }
}
