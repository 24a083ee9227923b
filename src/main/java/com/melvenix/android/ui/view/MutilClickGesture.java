/*
 * Counts ACTION_UP events that come at most 400 ms apart and calls the listener once a run reaches
 * the configured count, then starts counting again. Every touch event of the view should be passed
 * in; the method never consumes them.
 */
package com.melvenix.android.ui.view;

import android.view.MotionEvent;

/**
 * 连续点击手势：在限定时间内连续点击指定次数后回调
 */
public class MutilClickGesture {

    /** 两次点击的最大间隔 */
    private static final long CLICK_INTERVAL = 400;

    private int mClickCount;
    private OnMutilClickListener mListener;
    private int mCurrentCount = 0;
    private long mLastClickTime = 0;

    public interface OnMutilClickListener {
        void onMutilClick();
    }

    public MutilClickGesture(int clickCount, OnMutilClickListener listener) {
        mClickCount = clickCount;
        mListener = listener;
    }

    /** 在控件的触摸监听中调用；不消费事件 */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            // A gap within the interval extends the run; a longer gap makes this tap the first of
            // a new run. For example, with a count of 3, taps at 0, 300 and 650 ms fire on the
            // third tap.
            mCurrentCount = now - mLastClickTime <= CLICK_INTERVAL ? mCurrentCount + 1 : 1;
            mLastClickTime = now;
            if (mCurrentCount >= mClickCount) {
                // Reset before the callback so a fourth quick tap starts a new run.
                mCurrentCount = 0;
                mListener.onMutilClick();
            }
        }
        return false;
    }
}
