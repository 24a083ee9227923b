/*
 * RecyclerView adapter for the row of emotion tabs, each bound from one IEmotionDataSet. The
 * active tab index is passed to every holder at bind time so each tab can draw its own state.
 * Clicks report the position back to an optional listener. setData and setActiveIndex only store
 * values, so tabs change only after the adapter is notified and rebinds them.
 */
package com.melvenix.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.ui.viewholder.EmotionTabItemVH;
import com.melvenix.client.R;

import java.util.List;

public class EmotionTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<IEmotionDataSet> mData;
    private OnItemClickListener mItemClickListener;
    /**
     * Starts at 0, so the first tab counts as active until told otherwise.
     */
    private int mActiveIndex = 0;

    public List<IEmotionDataSet> getData() {
        return mData;
    }

    public void setData(List<IEmotionDataSet> mData) {
        this.mData = mData;
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public int getActiveIndex() {
        return mActiveIndex;
    }

    public void setActiveIndex(int mActiveIndex) {
        this.mActiveIndex = mActiveIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emotion_tab_item, parent, false);
        return new EmotionTabItemVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EmotionTabItemVH) {
            EmotionTabItemVH emotionTabItemVH = (EmotionTabItemVH) holder;
            // The active state is decided here, on bind, so a changed mActiveIndex shows only on
            // rows bound again.
            emotionTabItemVH.bindViewHolder(mData.get(position), position, mActiveIndex );
            emotionTabItemVH.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // Reports the position captured at bind time. Without a listener, a click
                        // does nothing.
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Needs setData to have been called first, because a null list throws here.
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
