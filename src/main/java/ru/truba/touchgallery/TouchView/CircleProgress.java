/*
 * Draws a dim full ring with a bright arc over it that sweeps clockwise from the top by the
 * progress in degrees. setProgress clamps the value and redraws, and onDraw recomputes the drawing
 * square on every pass.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度：进度为已完成的角度（0~360）
 */
public class CircleProgress extends View {

    private static final int MAX_PROGRESS = 360;
    /**
     * Stroke width in dp, turned into pixels with the display density in the constructor; at
     * density 2 it is 6 px.
     */
    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mBackgroundPaint.setColor(0x66ffffff);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xffffffff);
    }

    public void setProgress(int progress) {
        // Values outside 0..360 are clamped, so 400 draws a full ring and -5 draws none.
        mProgress = Math.max(0, Math.min(MAX_PROGRESS, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mProgressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The ring fits the largest square centred in the padded area and is inset by half the
        // stroke so the stroke is not clipped. A 100 by 60 view with no padding and a 6 px stroke
        // gives size 60, left 20, top 0 and an oval from (23,3) to (77,57).
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(mOval, 0, 360, false, mBackgroundPaint);
        // 从 12 点方向顺时针画
        canvas.drawArc(mOval, -90, mProgress, false, mProgressPaint);
    }
}
