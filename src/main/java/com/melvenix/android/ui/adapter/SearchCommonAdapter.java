/*
 * Renders search results in the common avatar row layout. Drawing is delegated to
 * AllCommonMemberHolder.showSearchInfo, which receives each item's neighbours, the current keyword
 * and two flags that hide the tips header and footer.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melvenix.android.domain.SearchInfo;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;

/**
 * 搜索列表适配器
 */
public class SearchCommonAdapter extends CommonListAdapter<SearchInfo> {
    /**
     * These flags and the keyword are read at render time, so set them before notifying the
     * adapter.
     */
    private boolean ifHideTipsHeader = false;
    private boolean ifHideTipsFooter = false;
    private String keyWord;

    public SearchCommonAdapter(Context context) {
        super(context, R.layout.fag_common_item_withavatar);
    }

    public void setIfHideTipsHeader(boolean ifHideTipsHeader) {
        this.ifHideTipsHeader = ifHideTipsHeader;
    }

    public void setIfHideTipsFooter(boolean ifHideTipsFooter) {
        this.ifHideTipsFooter = ifHideTipsFooter;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    protected void render(SearchInfo bean, View rootView, int position) {
        // Rows whose holder or avatar view is missing are left as they are.
        AllCommonMemberHolder holder = AllCommonMemberHolder.returnHolder(rootView);
        if (holder == null || holder.avatar == null) {
            return;
        }
        // Neighbours are null at the list ends, so the holder can tell the first and last items
        // apart; e.g. position 0 gets a null previous item.
        SearchInfo prevItem = null;
        SearchInfo item = getItem(position);
        if (position > 0) {
            prevItem = getItem(position - 1);
        }
        SearchInfo nextItem = null;
        if (position < getCount() - 1) {
            nextItem = getItem(position + 1);
        }

        holder.showSearchInfo(item, position, prevItem, nextItem, keyWord, ifHideTipsHeader, ifHideTipsFooter);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
