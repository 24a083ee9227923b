/*
 * Binds one entry of the emotion edit grid and reports taps back through the adapter's listener.
 * bindViewHolder stores the item and then branches on its type: a regular entry loads a remote
 * image and shows the checkbox in edit mode, while the add entry loads a local resource and hides
 * the checkbox. onClick copies the checkbox state into the stored item before it notifies the
 * listener, so bindViewHolder must run before any click.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.util.DensityUtil;
import com.melvenix.client.R;

public class EmotionEditItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public static final int LayoutResource = R.layout.emotion_edit_list_item_layout;

    private ImageView mImageView;
    private CheckBox mCheckBox;
    private EmotionEditListItem mEmotionListItem;
    private int mPosition;
    private EmotionEditAdapter.OnItemListener mItemListener;

    public EmotionEditItemViewHolder(View itemView, EmotionEditAdapter.OnItemListener itemListener) {
        super(itemView);

        mImageView = itemView.findViewById(R.id.item_image);
        mCheckBox = itemView.findViewById(R.id.item_check);
        mCheckBox.setOnClickListener(this);
        itemView.setOnClickListener(this);
        this.mItemListener = itemListener;
    }

    public void bindViewHolder(EmotionEditListItem emotionEditListItem, int position) {
        this.mEmotionListItem = emotionEditListItem;
        this.mPosition = position;
        switch (emotionEditListItem.getItemType()) {
            case Default:
                // Gives 10dp of padding on each side, converted to pixels for the screen density;
                // the add tile below uses 20dp, so its icon draws smaller.
                int padding = DensityUtil.dip2px(mImageView.getContext(), 10f);
                mImageView.setPadding(padding, padding, padding, padding);
                // The image URL is the item's base URL joined directly to its image path, with no
                // separator added.
                ImageLoaderUtils.with(itemView.getContext()).load(emotionEditListItem.getBaseUrl() +
                        emotionEditListItem.getEmotionDataItem().getImageUrl()).placeholder(R.drawable.common_img_place_pic)
                        .diskCacheStrategy(Strategy.SOURCE).into(mImageView);
                if (mEmotionListItem.isEditMode()) {
                    mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mCheckBox.setVisibility(View.GONE);
                }

                // The checked state is restored on every bind because a recycled holder still
                // shows the previous item's checkbox state.
                mCheckBox.setChecked(mEmotionListItem.isChecked());
                break;
            case Add:
                int padding1 = DensityUtil.dip2px(mImageView.getContext(), 20f);
                mImageView.setPadding(padding1, padding1, padding1, padding1);
                ImageLoaderUtils.with(itemView.getContext()).load(emotionEditListItem.getEmotionDataItem().getImageResourceId())
                        .into(mImageView);
                mCheckBox.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // A tap on the cell toggles the checkbox by hand. A tap on the checkbox itself has already
        // toggled it, so that branch only copies the new state into the item.
        if (v == itemView) {
            mCheckBox.setChecked(!mCheckBox.isChecked());
            mEmotionListItem.setChecked(mCheckBox.isChecked());
            if (this.mItemListener != null) {
                mItemListener.onItemClick(this.mEmotionListItem);
            }
        } else if (this.mCheckBox == v) {
            this.mEmotionListItem.setChecked(mCheckBox.isChecked());
            if (this.mItemListener != null) {
                mItemListener.onItemClick(this.mEmotionListItem);
            }
        }
    }
}
