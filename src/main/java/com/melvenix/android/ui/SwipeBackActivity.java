/*
 * Adds an edge swipe gesture to MelveNixFragmentActivity. The layout is built in onCreate and
 * attached in onPostCreate, and callers can reach it or switch the gesture on and off.
 */
package com.melvenix.android.ui;

import android.os.Bundle;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 可从屏幕左边缘右滑返回的界面基类（标题栏同 MelveNixFragmentActivity）
 */
public class SwipeBackActivity extends MelveNixFragmentActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate so the activity is set up; it is not attached yet.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached in onPostCreate, which runs after the subclass onCreate has set its content
        // view.
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * 是否允许右滑返回
     */
    public void setSwipeBackEnable(boolean enable) {
        // Valid only after onCreate has built the layout; before that the field is null.
        mSwipeBackLayout.setEnableGesture(enable);
    }
}
