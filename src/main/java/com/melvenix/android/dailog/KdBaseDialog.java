/*
 * Base Dialog that records its context, exposes its Window once onCreate runs, and offers
 * initLayout for subclasses to call after setting their content.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.client.R;

/**
 * 对话框基类：无标题、透明背景，子类在onCreate中设置布局后调用initLayout
 */
public class KdBaseDialog extends Dialog {

    protected Context mContext;
    /**
     * Null until onCreate, so subclasses must call super.onCreate before using it.
     */
    protected Window window;

    /**
     * Defaults to the transparent dialog style.
     */
    public KdBaseDialog(Context context) {
        this(context, R.style.dialog_transparent);
    }

    public KdBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public KdBaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
    }

    /** 初始化控件，点击对话框外部时关闭 */
    protected void initLayout() {
        // Touching outside cancels the dialog, so any cancel listener set by a subclass runs.
        setCanceledOnTouchOutside(true);
    }
}
