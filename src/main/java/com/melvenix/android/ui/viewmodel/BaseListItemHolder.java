/*
 * Defines the contract for a list cell holder: create a fresh holder, supply its layout, find
 * views, attach listeners and fill from a list position, with a click callback.
 */
package com.melvenix.android.ui.viewmodel;

import android.view.View;

import java.util.List;

public abstract class BaseListItemHolder<Source> {
    public interface ItemClickListener<Source>{
        public void onItemViewClicked(View v,Source source);
    }
    public abstract BaseListItemHolder createNewViewHolder();

    public abstract int getLayoutId();

    public abstract void findView(View tempView);

    public abstract void setViewListenner();

    public abstract void setViewResource(List<Source> arrayList, int position);
}
