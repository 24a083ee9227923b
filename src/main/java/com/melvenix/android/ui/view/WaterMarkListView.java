/*
 * A divider-less ListView that can paint a watermark over its rows and that forwards each touch
 * event dispatched to it to a listener before normal handling. The default listener hands events
 * to PopupWindowGrid.onTouch; setMyTouchEvent replaces it, and null turns forwarding off. The
 * watermark is drawn in dispatchDraw after the rows, using the width recorded in onMeasure plus
 * the names and start height set by callers.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.dailog.PopupWindowGrid;
import com.melvenix.android.util.WaterMarkDrawCanvasUtils;
import com.melvenix.client.R;

public class WaterMarkListView extends ListView {

    Paint paint;
    Path path;

    public WaterMarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = WaterMarkDrawCanvasUtils.initWaterMarkPain(context);
        if (path == null) {
            path = new Path();
        }
        setDividerHeight(0);
        setDivider(getResources().getDrawable(R.color.white));
    }

    /**
     * Default forwarder; dispatchTouchEvent ignores its return value, so it sees events but cannot
     * consume them.
     */
    private OnTouchListener myTouchEvent = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return PopupWindowGrid.onTouch(v, event);
        }
    };


    /**
     * Passing null stops forwarding; the list still receives every event through super.
     */
    public void setMyTouchEvent(OnTouchListener myTouchEvent) {
        this.myTouchEvent = myTouchEvent;
    }

    int windowHeigh = 0;
    int windowWidth = 0;
    private boolean isShowWaterMark = false;
    private String waterMarkCompanyName;// 水印公司名
    private String waterMarkUserName;// 水印用户名
    private int startHeight = 0;// 绘制从第几行开始

    /**
     * 绘制从第几行开始
     */
    public void setStartHeight(int startHeight) {
        this.startHeight = startHeight;
    }

    /**
     * 显示水印
     */
    public void setIsShowWaterMark(boolean isShow) {
        this.isShowWaterMark = isShow;
    }

    /**
     * 水印公司名
     */
    public void setWaterMarkCompanyName(String waterMarkCompanyName) {
        this.waterMarkCompanyName = waterMarkCompanyName;
    }

    /**
     * 水印用户名
     */
    public void setWaterMarkUserName(String waterMarkUserName) {
        this.waterMarkUserName = waterMarkUserName;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        windowHeigh = this.getMeasuredHeight();
        // Refreshed on each measure pass; 0 until the first.
        windowWidth = this.getMeasuredWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows draw first, so the watermark covers them.
        super.dispatchDraw(canvas);
        if (isShowWaterMark) {
            WaterMarkDrawCanvasUtils.DrawWaterMark(getContext(), canvas, paint,
                    path, waterMarkCompanyName, waterMarkUserName, windowWidth,
                    startHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees the event first, yet the list handles it regardless, because super is
        // called whatever onTouch returns.
        if (myTouchEvent != null) {
            myTouchEvent.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
