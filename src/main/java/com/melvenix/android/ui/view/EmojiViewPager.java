/*
 * Lets callers switch off swiping, for example while an emoji preview is showing.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 表情面板的ViewPager，预览表情时可禁止左右滑动
 */
public class EmojiViewPager extends ViewPager {

    private boolean mNoScroll = false;

    public EmojiViewPager(Context context) {
        super(context);
    }

    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While no-scroll is on, false is returned without calling super, so touches go to the
        // pages' children and never start a swipe.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same check keeps the pager itself from handling drags.
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
