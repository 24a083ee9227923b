/*
 * Horizontal popup menu shown at the last touch-down point. A list's touch listener calls the
 * static onTouch to record the raw screen coordinates. showPopupWindow later rebuilds one
 * icon-over-text entry per ShareItem, measures the row and shows it centered above that point. The
 * coordinates are static, so every instance uses the latest press from any list.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 长按列表项时在手指位置弹出的横向菜单（复制、删除、转发等）
 */
public class PopupWindowGrid extends PopupWindow {

    /** 最近一次按下时的屏幕坐标，菜单在此处弹出 */
    private static int sTouchX;
    /**
     * Both are 0 until the first ACTION_DOWN is recorded.
     */
    private static int sTouchY;

    private Context mContext;
    private LinearLayout mContainer;

    public PopupWindowGrid(Context context) {
        super(context);
        mContext = context;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(mContainer);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with outside touches enabled and a background set, so a tap outside the popup
        // closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xee333333));
    }

    /** 列表的触摸监听中调用，记录按下位置；不消费事件 */
    public static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sTouchX = (int) event.getRawX();
            sTouchY = (int) event.getRawY();
        }
        // Returning false leaves the event to the list, so its clicks and long presses still work.
        return false;
    }

    public void showPopupWindow(View anchor, List<ShareOtherDialog.ShareItem> items) {
        // Items from the previous show are cleared before the new ones are added.
        mContainer.removeAllViews();
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        for (final ShareOtherDialog.ShareItem item : items) {
            TextView tv = new TextView(mContext);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, padding, padding, padding);
            tv.setTextColor(Color.WHITE);
            // Places the icon above the text.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRid, 0, 0);
            tv.setText(item.textRid);
            // Runs the item's own listener on click. Nothing here closes the menu;
            // hiddenPopupWindow does that.
            tv.setOnClickListener(item.clickListener);
            mContainer.addView(tv);
        }
        // Measured without limits to get the row's natural size before it is shown.
        mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centers the row on the touch x and ends it at the touch y, clamped at 0. A touch at
        // (300, 500) with a 240 x 80 row gives (180, 420); a touch x of 50 gives 50-120 = -70,
        // which becomes 0.
        int x = Math.max(0, sTouchX - mContainer.getMeasuredWidth() / 2);
        int y = Math.max(0, sTouchY - mContainer.getMeasuredHeight());
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the window.
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void hiddenPopupWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    /** 菜单关闭后清空菜单项 */
    public void reset() {
        mContainer.removeAllViews();
    }
}
