/*
 * Caches the pager and the page-indicator list of one emotion packet layout. It is a plain object,
 * not a RecyclerView holder, and it keeps no reference to the item view it was built from, so
 * callers must hold that view themselves.
 */
package com.melvenix.android.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvenix.android.ui.view.EmojiViewPager;
import com.melvenix.client.R;

public class EmotionPacketViewHolder {
    public static final int LayoutResource = R.layout.emotion_packet_item_layout;
    private EmojiViewPager mEmotionPage;
    private RecyclerView mEmotionPageIndicator;

    public EmojiViewPager getEmotionPage() {
        return mEmotionPage;
    }

    public void setEmotionPage(EmojiViewPager mEmotionPage) {
        this.mEmotionPage = mEmotionPage;
    }

    public RecyclerView getEmotionPageIndicator() {
        return mEmotionPageIndicator;
    }

    public void setEmotionPageIndicator(RecyclerView mEmotionPageIndicator) {
        this.mEmotionPageIndicator = mEmotionPageIndicator;
    }

    /**
     * Both lookups are cast directly, and a null item view throws NullPointerException here.
     */
    public EmotionPacketViewHolder(View itemView) {

        this.mEmotionPage = (EmojiViewPager) itemView.findViewById(R.id.vp_emotion_page);
        this.mEmotionPageIndicator = (RecyclerView) itemView.findViewById(R.id.rv_emotion_page_indicator);

    }
}
