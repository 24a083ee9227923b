/*
 * Draws a centred row of evenly spaced dots and one highlighted dot whose position follows a
 * pager's scroll. The setters for count, radius and spacing, and onScroll, each store a value and
 * invalidate. onDraw then works out the layout from these values, all in pixels.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页底部的圆点指示器，当前圆点随页面滑动平移
 */
public class NaviIndicatorView extends View {

    private int mCount;
    /**
     * A raw pixel value that is not scaled by density.
     */
    private int mRadius = 8;
    private int mMargin = 16;
    private int mPosition;
    private float mOffset;
    private Paint mNormalPaint;
    private Paint mSelectedPaint;

    public NaviIndicatorView(Context context) {
        super(context);
        init();
    }

    public NaviIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalPaint.setColor(Color.parseColor("#33000000"));
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(Color.parseColor("#FF3CBAFF"));
    }

    public void setCirclesCounts(int count) {
        mCount = count;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        mRadius = radius;
        invalidate();
    }

    /** 圆点之间的间距 */
    public void setCircleStoken(int margin) {
        mMargin = margin;
        invalidate();
    }

    /** ViewPager滑动时调用 */
    public void onScroll(int position, float positionOffset) {
        mPosition = position;
        // The offset is the fraction moved toward the next page, so position + offset is a
        // fractional dot index.
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Neither the dots nor the highlight are drawn when the count is zero or negative.
        if (mCount <= 0) {
            return;
        }
        // Distance between dot centres, e.g. radius 8 and margin 16 give 32; with 4 dots the row
        // is 4*32-16 = 112 wide.
        float step = mRadius * 2 + mMargin;
        float totalWidth = step * mCount - mMargin;
        // The row's left edge is centred in the view, then moved right by the radius to reach the
        // first centre.
        float startX = (getWidth() - totalWidth) / 2 + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(startX + step * i, cy, mRadius, mNormalPaint);
        }
        // Drawn last, over the plain dots, so that position 1 with offset 0.5 sits halfway between
        // the second and third dots.
        canvas.drawCircle(startX + step * (mPosition + mOffset), cy, mRadius, mSelectedPaint);
    }
}
