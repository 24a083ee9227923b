/*
 * Draws the scanner overlay above the camera preview and animates it by redrawing itself. onDraw
 * moves the subclass's on-screen frame rect into view coordinates and dims everything outside it.
 * It then draws the corner marks, the moving scan line and the hint text, and schedules the next
 * redraw of the frame area after getInvaliteTime. All colors, sizes and positions come from the
 * abstract getters, which are read again on every draw.
 */
package com.google.zxing.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 盖在摄像头预览上的扫描框：框外半透明遮罩、框的四角线、上下走动的扫描线和提示文字。
 * 颜色、尺寸和文字由子类给出。
 */
public abstract class QrCodeForegroundView extends View {

    /** 扫描线每次移动的像素 */
    private static final int SCAN_LINE_STEP = 5;
    /**
     * Height of the scan line in pixels. The line restarts once its top passes rect.bottom minus
     * this value, so it never runs past the frame.
     */
    private static final int SCAN_LINE_HEIGHT = 4;

    protected Resources resources;
    /**
     * One Paint is shared by all steps of onDraw; each step sets the color and other fields it
     * needs before drawing.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Top of the scan line in view coordinates. -1 lies outside any frame whose top is at least 0,
     * so the next draw restarts the line at the top edge.
     */
    private int scanLineTop = -1;

    public QrCodeForegroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
    }

    /** 框外遮罩颜色 */
    protected abstract int getMaskColor();

    /** 识别成功时扫描框的颜色（子类可不处理） */
    protected abstract int getResultColor();

    /** 四角线颜色 */
    protected abstract int getFrameLineColor();

    /** 四角线粗细（像素） */
    protected abstract int getCornerWidth();

    /** 四角线的长度（像素） */
    protected abstract int getCornerHeight();

    /** 扫描线每走一步的间隔（毫秒） */
    protected abstract long getInvaliteTime();

    /** 扫描线颜色 */
    protected abstract int getPointColor();

    /** 扫描框在屏幕上的位置 */
    protected abstract Rect getPreviewFramingRect();

    /** 识别算法名称 */
    protected abstract String getScanType();

    protected abstract int getScanTextColor();

    protected abstract String getScanText();

    /** 提示文字水平中心 */
    protected abstract int getScanTextLeft();

    protected abstract int getScanTextSize();

    /** 提示文字基线 */
    protected abstract int getScanTextTop();

    /** 是否画可能的结果点 */
    protected abstract boolean isSupportResultPoint();

    /** 遮罩不透明度 0-255 */
    protected abstract int getOpaque();

    /**
     * 重新开始画扫描框
     */
    public void drawViewfinder() {
        // Resetting before invalidate makes the redrawn frame start the sweep from the top.
        scanLineTop = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getPreviewFramingRect();
        // With no frame, nothing is drawn and no redraw is scheduled, so the animation only starts
        // on a later invalidate.
        if (frame == null) {
            return;
        }
        // 换算成本控件内的坐标
        int[] location = new int[2];
        // The frame rect is in screen coordinates, and subtracting the view's screen position
        // gives canvas coordinates. For example, with the view at x 0, y 75, a frame left of 200
        // stays 200 and a top of 400 becomes 325.
        getLocationOnScreen(location);
        Rect rect = new Rect(frame);
        rect.offset(-location[0], -location[1]);
        int width = getWidth();
        int height = getHeight();

        // 框外遮罩
        paint.setStyle(Paint.Style.FILL);
        int mask = getMaskColor();
        paint.setColor(mask);
        // setColor also set the mask's own alpha, and this scales it by getOpaque over 255. For
        // example, alpha 200 with opaque 128 gives 200*128/255 = 100.
        paint.setAlpha(Color.alpha(mask) * getOpaque() / 255);
        // Four bands are drawn: full width above and below the frame, and to its left and right
        // between its top and bottom, so no area is covered twice.
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, width, height, paint);

        // 四角线
        paint.setColor(getFrameLineColor());
        int w = getCornerWidth();
        // Corner length is capped at the shorter frame side so the marks stay inside a small
        // frame. Each corner is one horizontal bar len by w and one vertical bar w by len.
        int len = Math.min(getCornerHeight(), Math.min(rect.width(), rect.height()));
        canvas.drawRect(rect.left, rect.top, rect.left + len, rect.top + w, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + w, rect.top + len, paint);
        canvas.drawRect(rect.right - len, rect.top, rect.right, rect.top + w, paint);
        canvas.drawRect(rect.right - w, rect.top, rect.right, rect.top + len, paint);
        canvas.drawRect(rect.left, rect.bottom - w, rect.left + len, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - len, rect.left + w, rect.bottom, paint);
        canvas.drawRect(rect.right - len, rect.bottom - w, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - w, rect.bottom - len, rect.right, rect.bottom, paint);

        // 扫描线
        if (scanLineTop < rect.top || scanLineTop > rect.bottom - SCAN_LINE_HEIGHT) {
            scanLineTop = rect.top;
        }
        paint.setColor(getPointColor());
        // The line spans between the inner edges of the corner marks.
        canvas.drawRect(rect.left + w, scanLineTop, rect.right - w, scanLineTop + SCAN_LINE_HEIGHT, paint);
        scanLineTop += SCAN_LINE_STEP;

        // 提示文字
        paint.setColor(getScanTextColor());
        paint.setTextSize(getScanTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // Text coordinates are also in screen space and get the same offset. With CENTER
        // alignment, the x value is the center of the text.
        canvas.drawText(getScanText(), getScanTextLeft() - location[0], getScanTextTop() - location[1], paint);

        // The delayed invalidate covers only the frame rect. Because each onDraw schedules the
        // next one, the animation continues for as long as the view keeps drawing.
        postInvalidateDelayed(getInvaliteTime(), rect.left, rect.top, rect.right, rect.bottom);
    }
}
