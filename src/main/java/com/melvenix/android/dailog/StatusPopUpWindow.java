/*
 * Presents a menu as a drop-down popup that wraps a single ListView, with an adapter built over
 * the internal item list. Each `setItem` call empties that list, refills it, refreshes the adapter
 * and installs a new row-click listener. The listener maps the clicked position back to the list,
 * so rows and list entries must stay in the same order. `showwindow` toggles the popup: it opens
 * below an anchor, or closes if already showing.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melvenix.android.ui.adapter.StatusPopUpAdapter;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 标题栏右上角弹出的菜单列表
 */
public class StatusPopUpWindow extends PopupWindow {

    public interface StatusPopUpWindowItemClickListener<T> {
        void onitemclick(T item);
    }

    private ListView mListView;
    /**
     * This is the list handed to the adapter in the constructor. `setItem` and `clearItem` change
     * it in place and then call `notifyChanged`, so the ListView re-reads it.
     */
    private ArrayList<StatusPopWindowItem> mItems = new ArrayList<StatusPopWindowItem>();

    public StatusPopUpWindow(Context context) {
        super(context);
        mListView = new ListView(context);
        mListView.setAdapter(new StatusPopUpAdapter(context, mItems));
        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap elsewhere dismiss the popup. The opaque
        // white background below is set in the same step.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * @param itemmap 菜单文字id -> 图标id(可为null)
     */
    public void setItem(Context context, LinkedHashMap<Integer, Integer> itemmap,
                        final StatusPopUpWindowItemClickListener<Integer> listener) {
        mItems.clear();
        // A LinkedHashMap iterates in insertion order, so the rows appear in the order the caller
        // put the entries. Position 0 is the first key inserted.
        for (Map.Entry<Integer, Integer> entry : itemmap.entrySet()) {
            // A null icon id picks the constructor without an icon, so text-only rows need no
            // placeholder icon.
            if (entry.getValue() == null) {
                mItems.add(new StatusPopWindowItem(context, entry.getKey()));
            } else {
                mItems.add(new StatusPopWindowItem(context, entry.getKey(), entry.getValue()));
            }
        }
        notifyChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets the clicked row's title id, which is the map key. For example,
                // a click on the second row reports the second key inserted.
                listener.onitemclick(mItems.get(position).titleid);
            }
        });
    }

    public void setItem(Context context, List<StatusPopWindowItem> items,
                        final StatusPopUpWindowItemClickListener<StatusPopWindowItem> listener) {
        mItems.clear();
        mItems.addAll(items);
        notifyChanged();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This overload hands back the clicked item object itself, not just its title id.
                listener.onitemclick(mItems.get(position));
            }
        });
    }

    /**
     * Only the rows are removed. The last click listener stays installed until the next `setItem`
     * call.
     */
    public void clearItem() {
        mItems.clear();
        notifyChanged();
    }

    /**
     * The cast relies on the StatusPopUpAdapter set in the constructor. Replacing the adapter
     * through `getListView` would make this throw.
     */
    private void notifyChanged() {
        ((StatusPopUpAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    /** 在锚点view下方弹出 */
    public void showwindow(View anchor) {
        // Calling this again while the popup is open closes it instead of reopening it. One button
        // can therefore both open and close the menu.
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
