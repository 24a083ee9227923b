/*
 * Slides a view in or out by animating its bottom margin. A hidden view is measured, placed above
 * with a negative margin equal to its height and brought to 0; a visible view moves to minus its
 * height and is then hidden. The constructor fixes start and end margins and makes the view
 * visible; applyTransformation steps the margin each frame and runs the end steps once.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 展开/收起动画：通过改变底边距把视图从上方拉出或推回，收起后隐藏；结束时通知 listener
 */
public class ExpandAnimation extends Animation {

    private final View mAnimatedView;
    private final ViewGroup.MarginLayoutParams mLayoutParams;
    private final int mMarginStart;
    private final int mMarginEnd;
    private final boolean mIsVisibleBefore;
    private final KDAnimationListener mListener;
    private boolean mEnded = false;

    public interface KDAnimationListener {
        void onAnimationEnd();
    }

    public ExpandAnimation(View view, int duration, KDAnimationListener listener) {
        setDuration(duration);
        mAnimatedView = view;
        mListener = listener;
        mLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mIsVisibleBefore = view.getVisibility() == View.VISIBLE;
        if (!mIsVisibleBefore) {
            // 收起状态：先量出高度，从上方藏起的位置开始
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(),
                    View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Example: a measured height of 120 px gives a start margin of -120 and an end margin
            // of 0.
            mLayoutParams.bottomMargin = -view.getMeasuredHeight();
        }
        mMarginStart = mLayoutParams.bottomMargin;
        // Visible case: from the current margin, e.g. 0, to minus the height, e.g. -120; halfway
        // the margin is -60.
        mMarginEnd = mIsVisibleBefore ? -view.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            mLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mAnimatedView.requestLayout();
        } else if (!mEnded) {
            mEnded = true;
            mLayoutParams.bottomMargin = mMarginEnd;
            mAnimatedView.requestLayout();
            if (mIsVisibleBefore) {
                mAnimatedView.setVisibility(View.GONE);
                // Reset to 0 after hiding, so a later showing starts from the normal layout
                // position.
                mLayoutParams.bottomMargin = 0;
            }
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
        }
    }
}
