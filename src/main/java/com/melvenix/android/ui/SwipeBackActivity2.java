/*
 * Same swipe-back setup as SwipeBackActivity on MelveNixFragmentActivity2. It builds the layout in
 * onCreate and attaches it in onPostCreate, after subclasses have set their content.
 */
package com.melvenix.android.ui;

import android.os.Bundle;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 可从屏幕左边缘右滑返回的界面基类（标题栏取自布局，同 MelveNixFragmentActivity2）
 */
public class SwipeBackActivity2 extends MelveNixFragmentActivity2 {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching waits for onPostCreate so the subclass content view exists.
        mSwipeBackLayout.attachToActivity(this);
    }
}
