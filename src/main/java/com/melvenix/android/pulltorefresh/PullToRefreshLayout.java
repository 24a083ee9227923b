/*
 * A swipe-to-refresh layout that applies the app's spinner colours and offset in both
 * constructors. setRefreshComplete hides the spinner once loading ends.
 */
package com.melvenix.android.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.melvenix.client.R;

/**
 * 下拉布局
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
        initPullLayout();
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPullLayout();
    }

    private void initPullLayout() {
        this.setColorSchemeResources(R.color.guide_fc5);
        this.setProgressBackgroundColorSchemeResource(R.color.backgroud_1);
        // SwipeRefreshLayout takes these offsets in pixels: the spinner starts 30 above the top
        // edge and stops 100 below it.
        this.setProgressViewOffset(false, -30, 100);
    }


    public void setRefreshComplete() {
        this.setRefreshing(false);
    }

}
