/*
 * Generic list adapter base that owns a LinkedList of items and one item layout id, and leaves
 * filling each row to the subclass's render. Each mutator changes the list and then calls
 * notifyDataSetChanged, so the view redraws without any extra call from the caller. setmObjects is
 * the exception: it swaps the list without notifying.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class CustomerListAdapter<T> extends BaseAdapter {
    private List<T> mObjects = new LinkedList<T>();
    private Context context;
    private int itemLayoutId;

    public List<T> getmObjects() {
        return mObjects;
    }

    public void setmObjects(List<T> mObjects) {
        // Stores the caller's list itself, so later changes the caller makes to that list appear
        // in the adapter.
        this.mObjects = mObjects;
    }

    public int getItemLayoutId() {
        return itemLayoutId;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    public CustomerListAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    public void reset() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the objects into a new LinkedList, so later changes to the caller's list do not reach
     * the adapter. A null argument makes the LinkedList constructor throw.
     */
    public void reload(List<T> objects) {
        mObjects = new LinkedList<T>(objects);
        notifyDataSetChanged();
    }

    public void add(T item) {
        mObjects.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        mObjects.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first element that equals item.
        mObjects.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> all) {
        mObjects.removeAll(all);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates a fresh view on every call and ignores convertView, so render always gets an
        // unfilled view built from itemLayoutId.
        View view = inflater.inflate(itemLayoutId, null);
        render(item, view);
        return view;
    }

    protected abstract void render(T item, View view);

}
