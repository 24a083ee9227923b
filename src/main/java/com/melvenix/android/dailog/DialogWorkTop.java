/*
 * Works like the timeline type dialog but hosts a WorkTypesView: a top-anchored, full-width dialog
 * whose cancel is reported to the item listener.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import com.melvenix.android.ui.view.WorkTypesView;

/**
 * 任务列表顶部的类型切换对话框（待处理、已处理、已忽略、我发起的）
 */
public class DialogWorkTop extends KdBaseDialog {

    private WorkTypesView mTypesView;
    private WorkTypesView.TypeItemListener mTypeItemListener;

    public DialogWorkTop(Context context, int theme) {
        super(context, theme);
        // Created with the constructor's context before onCreate, so initTypeItemListener works
        // before show.
        mTypesView = new WorkTypesView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets window, which the next lines need.
        super.onCreate(savedInstanceState);
        setContentView(mTypesView);
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initLayout();
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mTypeItemListener != null) {
                    mTypeItemListener.onDismissListener();
                }
            }
        });
    }

    public void initTypeItemListener(WorkTypesView.TypeItemListener listener) {
        // The listener is kept here for the cancel callback and is also passed to the view.
        mTypeItemListener = listener;
        mTypesView.initTypeItemListener(listener);
    }
}
