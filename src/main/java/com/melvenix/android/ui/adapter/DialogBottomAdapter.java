/*
 * Shows bottom-menu options using the platform's one-line list row, with each row's text centred.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 底部弹出菜单的选项列表，每项一行居中文字
 */
public class DialogBottomAdapter extends ArrayAdapter<String> {

    public DialogBottomAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, so the cast holds. Gravity is set on every call
        // because recycled rows also pass through here.
        TextView tv = (TextView) super.getView(position, convertView, parent);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
