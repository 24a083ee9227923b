/*
 * Caches the emotion grid list of one emotion page layout. Like the packet holder, it is a plain
 * object that does not keep the item view.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;

import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.client.R;

public class EmotionViewHolder {

    public static final int LayoutResource = R.layout.emotion_item_layout;

    private EmotionRecyclerView mEmotionGird;

    public EmotionRecyclerView getEmotionGird() {
        return mEmotionGird;
    }

    public void setEmotionGird(EmotionRecyclerView mEmotionGird) {
        this.mEmotionGird = mEmotionGird;
    }

    public EmotionViewHolder(View itemView) {

        // The lookup is cast directly, so a view of another type under this id throws.
        this.mEmotionGird = (EmotionRecyclerView) itemView.findViewById(R.id.rv_emotion_grid);
    }
}
