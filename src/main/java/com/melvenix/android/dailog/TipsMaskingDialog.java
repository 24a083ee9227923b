package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.melvenix.client.R;

/**
 * 功能引导蒙层对话框：全屏透明，子类提供蒙层布局
 */
public abstract class TipsMaskingDialog extends Dialog {

    protected Context mContext;

    public TipsMaskingDialog(Context context) {
        super(context, R.style.dialog_transparent);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(getLayoutViewId());
        setCanceledOnTouchOutside(true);
        initLayoutView();
    }

    /** 蒙层布局id */
    public abstract int getLayoutViewId();

    /** 初始化蒙层中的控件 */
    public abstract void initLayoutView();
}
