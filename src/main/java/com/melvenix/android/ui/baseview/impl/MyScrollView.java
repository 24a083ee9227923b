/*
 * ScrollView that tells a listener when scrolling reaches the bottom of its single child.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动到底部的ScrollView，用于分页加载
 */
public class MyScrollView extends ScrollView {

    private ScrollListener mScrollListener;

    public interface ScrollListener {
        void onScrollToBottom(View view);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View child = getChildAt(0);
        // The bottom is reached when the top offset plus the visible height covers the first
        // child's measured height. Example: with a height of 800 and a child of 2000, it fires
        // once t reaches 1200. It fires again on every further scroll change at or past that
        // point.
        if (mScrollListener != null && child != null && t + getHeight() >= child.getMeasuredHeight()) {
            mScrollListener.onScrollToBottom(this);
        }
    }
}
