/*
 * Serves as the base for full-screen, transparent guide overlays. Subclasses supply the overlay
 * layout, and touching outside the content cancels the dialog.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.melvenix.client.R;

/**
 * 功能引导蒙层对话框：全屏透明，子类提供蒙层布局，点击蒙层外部关闭
 */
public abstract class TipsMaskingDialog extends MyDialogBase {

    public TipsMaskingDialog(Context context) {
        // The transparent style is fixed here, so subclasses only choose the layout.
        super(context, R.style.dialog_transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after `super.onCreate`, so the window fills the whole screen, not the
        // size the style gives.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
    }
}
