/*
 * List adapter that shows each phone contact as a single padded line of text holding the name. It
 * builds plain TextViews in code instead of inflating a layout and reuses recycled views. The list
 * passed in is kept by reference, not copied.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PhonePeople;

import java.util.List;

/**
 * 手机联系人姓名列表（只显示姓名）
 */
public class PhonePeopleNameAdapter extends BaseAdapter {

    private Context ctx;
    private List<PhonePeople> mDatas;

    public PhonePeopleNameAdapter(Context aCtx, List<PhonePeople> aDatas) {
        this.ctx = aCtx;
        this.mDatas = aDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View theView, ViewGroup parent) {
        TextView name;
        if (theView == null) {
            // 8dp converted to pixels by screen density, e.g. 16 px at density 2.0.
            int padding = (int) (8 * ctx.getResources().getDisplayMetrics().density);
            name = new TextView(ctx);
            name.setPadding(padding, padding, padding, padding);
            theView = name;
        } else {
            // The cast holds because every view this adapter creates is a bare TextView.
            name = (TextView) theView;
        }
        name.setText(mDatas.get(position).getName());
        return theView;
    }
}
