/*
 * Draws a progress ring around an avatar, animated between two values. A caller passes a RingData
 * holding old and new progress plus a blend fraction to refreshDrawData. That method converts both
 * values to degrees and requests a redraw, and onDraw then strokes an arc around the view's
 * center. Nothing is drawn until the first RingData arrives.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvenix.client.R;

public class CircleProgressView extends View {

    private Paint mPaint;
    private int STROKE_WIDTH;// 圆环宽度
    private RectF mArcRectF;
    /*
     * 圆环动画数据
     */
    private RingData mDrawData;
    private int mNewProgress;
    private int mOldProgress;
    private int mRadius;
    /**
     * 开始角度 90度为起点
     */
    private final int START_ARC = 90;
    private int mPosX, mPosY;
    private int mCurrentProgress;

    private int mProgressColor;

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mArcRectF = new RectF();
        mProgressColor = context.getResources().getColor(R.color.agora_color_fc10);
        STROKE_WIDTH = (int) context.getResources().getDimension(R.dimen.agroa_avatar_ring_width);
        // The radius reaches the middle of the stroke, so it is the stroke width plus half the
        // avatar size. setRadius keeps the same rule for other avatar sizes.
        mRadius = STROKE_WIDTH + (int) context.getResources().getDimension(R.dimen.agroa_mid_avatar_size) / 2;
    }

    public void setRadius(int radius) {
        mRadius = STROKE_WIDTH + radius;
    }

    public void refreshDrawData(RingData ringData) {
        mDrawData = ringData;
        // Multiplying by 3.6 turns a value from 0 to 100 into degrees, so 100 gives a full
        // 360-degree ring. The cast drops any fraction.
        mOldProgress = (int) (mDrawData.oldProgress * 3.6);
        mNewProgress = (int) (mDrawData.newProgress * 3.6);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true); // 设置防抖
        if (mDrawData != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(STROKE_WIDTH);
            drawProgress(canvas);
        }
    }

    /**
     * 画圆环
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        mPaint.setColor(mProgressColor);
        // The center is recomputed on every draw, so the ring follows changes in size.
        mPosX = getWidth() / 2;
        mPosY = getHeight() / 2;
        mArcRectF.set(mPosX - mRadius, mPosY - mRadius, mPosX + mRadius, mPosY + mRadius);
        // Blends the two sweeps by changePercent. Old 50 and new 75 become 180 and 270 degrees,
        // and at 0.5 the sweep is 180 + 45 = 225 degrees.
        mCurrentProgress = mOldProgress + (int) ((mNewProgress - mOldProgress) * mDrawData.changePercent);
        // Android measures angles clockwise from three o'clock, so 90 starts the arc at the
        // bottom. Passing false for useCenter draws only the ring, not a wedge.
        canvas.drawArc(mArcRectF, START_ARC, mCurrentProgress, false, mPaint);
    }

    public static class RingData {
        int oldProgress;
        int newProgress;
        /* newProgrss相对于oldProgress改变的百分比 */
        float changePercent;

        public RingData(int oldProgress, int newProgress, float changePercent) {
            this.oldProgress = oldProgress;
            this.newProgress = newProgress;
            this.changePercent = changePercent;
        }
    }

}
