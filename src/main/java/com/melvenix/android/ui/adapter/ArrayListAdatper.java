/*
 * Base adapter over a List whose subclasses supply getView. setList swaps the backing list without
 * notifying, so callers call notifyDataSetChanged themselves.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据源的适配器基类，子类实现getView
 */
public abstract class ArrayListAdatper<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<T>();

    public ArrayListAdatper(Activity activity) {
        mContext = activity;
    }

    public void setList(List<T> list) {
        // Stores the reference as given. A null list counts as zero items.
        mDatas = list;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here, unlike getCount.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply its position.
        return position;
    }
}
