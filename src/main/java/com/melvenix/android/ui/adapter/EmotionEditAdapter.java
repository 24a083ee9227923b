/*
 * RecyclerView adapter for the emotion edit grid, in which each cell is a square a quarter of the
 * screen width wide. onCreateViewHolder inflates the item layout and gives each
 * EmotionEditItemViewHolder the current click listener. onBindViewHolder sizes the cell and hands
 * the item and its position to that holder. setData only swaps the list, so the caller must notify
 * the adapter of the change.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.ui.viewholder.EmotionEditItemViewHolder;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_DEFAULT = 1;

    private List<EmotionEditListItem> mData = new ArrayList<EmotionEditListItem>();

    private Context mContext;

    /**
     * Example: a screen 1080 pixels wide gives cells of 270 by 270 pixels. The remainder of the
     * integer division is dropped.
     */
    private int width;

    private OnItemListener mItemClickListener;

    public EmotionEditAdapter(Context context){
        this.mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels / 4;
    }

    public List<EmotionEditListItem> getData() {
        return mData;
    }

    public void setData(List<EmotionEditListItem> mData) {
        this.mData = mData;
    }

    public OnItemListener getItemClickListener() {
        return mItemClickListener;
    }

    /**
     * Holders get the listener when they are created, so a listener set after holders exist does
     * not reach them.
     */
    public void setItemClickListener(OnItemListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View itemView;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                itemView = LayoutInflater.from(mContext).inflate(R.layout.emotion_edit_list_item_layout, parent, false);
                viewHolder = new EmotionEditItemViewHolder(itemView, mItemClickListener);
                break;
            default:
                // getItemViewType always returns VIEW_TYPE_DEFAULT, so this branch is not reached.
                viewHolder = null;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmotionEditListItem emotionHistoryListItem = mData.get(position);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_DEFAULT:
                EmotionEditItemViewHolder viewHolder = (EmotionEditItemViewHolder) holder;
                // New layout params are set on each bind, which keeps recycled cells at the
                // computed square size.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                viewHolder.itemView.setLayoutParams(params);
                viewHolder.bindViewHolder(emotionHistoryListItem, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Subclasses must handle clicks, and the check-change callback does nothing unless it is
     * overridden.
     */
    public static abstract class OnItemListener<T> {
        public abstract void onItemClick(T data);
        public void onItemCheckChange(boolean check){
            return;
        }
    }
}
