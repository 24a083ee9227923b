/*
 * Top-anchored, full-width dialog that hosts a TimelineTypesView and passes its item listener
 * through. Cancelling by the back key or by touching outside notifies the listener through
 * onDismissListener.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.melvenix.android.ui.view.TimelineTypesView;

/**
 * 动态列表顶部的类型切换对话框（最新、关注、交流、公告）
 */
public class DialogTimelineType extends KdBaseDialog {

    private TimelineTypesView mTypesView;
    private TimelineTypesView.TypeItemListener mTypeItemListener;

    public DialogTimelineType(Context context, int theme) {
        super(context, theme);
        // The view exists from construction, so listeners and the selected item can be passed to
        // it before the dialog is first shown.
        mTypesView = new TimelineTypesView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets window, which the lines below use.
        super.onCreate(savedInstanceState);
        setContentView(mTypesView);
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initLayout();
        // Only a cancel reaches the listener; a plain dismiss() does not.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mTypeItemListener != null) {
                    mTypeItemListener.onDismissListener();
                }
            }
        });
    }

    public void initTypeItemListener(TimelineTypesView.TypeItemListener listener) {
        mTypeItemListener = listener;
        mTypesView.initTypeItemListener(listener);
    }

    /** 显示对话框并选中当前类型 */
    public void showCurrentItemList(int currentItem) {
        // show comes first so that onCreate has placed the view before the current item is
        // selected.
        show();
        mTypesView.showCurrentItemList(currentItem);
    }
}
