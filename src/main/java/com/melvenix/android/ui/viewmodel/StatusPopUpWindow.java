/*
 * A fixed-size popup window that inflates the given layout as its content and closes itself when
 * the view with closeViewId is clicked. Other views in that layout get click listeners through
 * setViewClickListener, which finds them by id in the same content view.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 显示一个提示布局的弹出窗，点击关闭控件即消失
 */
public class StatusPopUpWindow extends PopupWindow {

    private View mContentView;

    /**
     * @param layoutId 弹出窗布局
     * @param closeViewId 布局中关闭按钮的id
     */
    public StatusPopUpWindow(Context context, int width, int height, int animStyle, int layoutId, int closeViewId) {
        super(width, height);
        // Inflated with no parent, so the root's layout params are ignored and the size comes from
        // width and height.
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mContentView);
        setAnimationStyle(animStyle);
        // closeViewId must exist in the layout, or this line throws a NullPointerException.
        mContentView.findViewById(closeViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 给布局中的控件设置点击监听 */
    public void setViewClickListener(int viewId, View.OnClickListener listener) {
        // The id must be in the popup's layout, or this call fails.
        mContentView.findViewById(viewId).setOnClickListener(listener);
    }
}
