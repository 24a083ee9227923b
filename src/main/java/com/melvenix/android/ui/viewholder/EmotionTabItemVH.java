/*
 * Shows the icon of one emotion set in a tab item and highlights the item when it is the selected
 * one.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

public class EmotionTabItemVH extends RecyclerView.ViewHolder {
    public static final int LayoutResource = R.layout.emotion_tab_item;

    protected ImageView mIcon;
    private View mContentView;

    public EmotionTabItemVH(View itemView) {
        super(itemView);
        mIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * Loads the icon from its URL when one is set and otherwise falls back to the set's local
     * resource. position is the row being bound and index is the selected row: when they match,
     * say both are 2, the row gets the pressed-item color. Any other row gets color 0, which is
     * fully transparent and clears a highlight left over from reuse.
     */
    public void bindViewHolder(IEmotionDataSet emotionDataSet, int position, int index) {
        if (emotionDataSet.getIconUrl() != null) {
            ImageLoaderUtils.with(this.itemView.getContext()).load(emotionDataSet.getIconUrl()).into(mIcon);
        } else {
            int iconResource = emotionDataSet.getIconResource();
            ImageLoaderUtils.with(this.itemView.getContext()).load(iconResource).into(mIcon);
        }
        if (position == index) {
            this.mIcon.setBackgroundColor(this.mIcon.getResources().getColor(R.color.list_item_pressed));
        } else {
            this.mIcon.setBackgroundColor(0);
        }
    }
}
