/*
 * Draws one page-indicator dot per page, showing the pressed drawable at mActiveIndex and the
 * normal one at every other position. The setters only store values, so callers must call
 * notifyDataSetChanged afterwards, as EmotionPackageAdapter does on page selection.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.ui.viewholder.EmotionIndicatorViewHolder;
import com.melvenix.client.R;

public class EmotionIndicatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private int mCount = 0;
    /**
     * Defaults to 0, so the first dot is highlighted before any page change. An index outside 0 to
     * count - 1 highlights no dot.
     */
    private int mActiveIndex = 0;


    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public void setActiveIndex(int activeIndex) {
        mActiveIndex = activeIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.emotion_indicator_item_layout, null);
        return new EmotionIndicatorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmotionIndicatorViewHolder mViewHolder = (EmotionIndicatorViewHolder) holder;
        if(position == mActiveIndex){
            mViewHolder.getIndicator().setImageResource(R.drawable.message_btn_display_press);
        }else{
            mViewHolder.getIndicator().setImageResource(R.drawable.message_btn_display_normal);
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }
}
