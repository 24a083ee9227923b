/*
 * A generic BaseAdapter over a list that hands row inflation, view lookup, listener setup and
 * binding to a BaseListItemHolder. The holder given to the constructor serves as a prototype. Each
 * newly inflated row gets its own holder from createNewViewHolder, stored as the row's tag and
 * reused when the row is recycled.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每一项的布局和数据绑定交给BaseListItemHolder
 */
public class ListViewAdapter<Source> extends BaseAdapter {

    private Context mContext;
    private BaseListItemHolder<Source> mHolder;
    /**
     * Empty until setListItem is called, so the list first shows no rows.
     */
    private List<Source> mListItem = new ArrayList<Source>();

    public ListViewAdapter(Context context, BaseListItemHolder<Source> holder) {
        mContext = context;
        mHolder = holder;
    }

    public void setListItem(List<Source> listItem) {
        // Keeps the caller's list itself, not a copy, so later changes to it show after the next
        // notify; passing null makes getCount fail.
        mListItem = listItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListItemHolder holder;
        if (convertView == null) {
            // Each inflated row gets its own holder; the prototype itself is never bound to a row.
            holder = mHolder.createNewViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(holder.getLayoutId(), parent, false);
            holder.findView(convertView);
            holder.setViewListenner();
            convertView.setTag(holder);
        } else {
            holder = (BaseListItemHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, passing the whole list and the position.
        holder.setViewResource(mListItem, position);
        return convertView;
    }
}
