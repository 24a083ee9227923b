/*
 * A three-item variant of TopDownListView for inbox, mention and comment lists, which swaps in its
 * own labels and icons by overriding initValues. Because size becomes 3, only the first three
 * buttons are labelled and restyled.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melvenix.client.R;

public class TopInBoxDownListView extends TopDownListView {

    public TopInBoxDownListView(Context context) {
        super(context);
    }

    public TopInBoxDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initValues() {
        super.initValues();

        // This is set before the base loop runs, so the fourth button keeps its layout text.
        size = 3;
        ITEM_STRS = new int[] {
                R.string.inbox_type_inbox, R.string.inbox_type_mention, R.string.inbox_type_comment };

        ICON_RID_NORMAL = new int[] { R.drawable.inbox_list_inbox_normal,
                R.drawable.inbox_list_mention_normal, R.drawable.inbox_list_comment_normal };
        ICON_RID_DOWN = new int[] { R.drawable.inbox_list_inbox_down,
                R.drawable.inbox_list_mention_down, R.drawable.inbox_list_comment_down };
    }
}
