/*
 * Manages one Android Dialog per instance that shows a given view with no title and at display
 * width. Each show or get call first dismisses a showing dialog, then builds a new one, then
 * stretches its window to the display width. showDialog also shows it, and getDialog leaves
 * showing to the caller.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 
 * 基础Dialog
 * 
 * 可通过showDialog()方便地将View添加到Dialog中；
 * 
 * 可通过showDialog(Context)、getDialog(Context)使用定制的dialog
 * 
 */
public class BaseDialog {
    protected Dialog dialog;

    /**
     * Only a showing dialog is dismissed and dropped; a hidden one stays referenced until
     * createDialog replaces it.
     */
    protected void dissmiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reads the dialog field, so it must follow createDialog; the window width becomes the display
     * width in pixels, and the height keeps the window's current value.
     */
    protected void initDialogStyle(Context context) {
        Window dialogWindow = dialog.getWindow();

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高

        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
    }

    protected void createDialog(Context context, View dialogView) {
        dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题
        dialog.setCancelable(true);
        dialog.setContentView(dialogView); // 为确认退出对话框添加layout
    }

    /**
     * Order matters: dismiss the old dialog, create the new one, then style the window the new one
     * owns.
     */
    private void initDialog(Context context, View dialogView) {
        dissmiss();
        createDialog(context, dialogView);
        initDialogStyle(context);
    }

    /**
     * 将{@link #showDialog(Context,View,boolean,boolean)}的两个false换成
     * cancelable和canceledOnTouchOutside全为true
     */
    public void showDialog(Context context, View dialogView) {
        initDialog(context, dialogView);
        show();
    }

    /**
     * 弹出Dialog
     * 
     * @Title: showDialog
     * @param: @param context
     * @param: @param dialogView 要放入dialog的View
     * @param: @param cancelable 是否可以用back键实现dialog消失
     * @param: @param canceledOnTouchOutside 是否可以用触摸dialog外围实现dialog消失
     * @return: void
     */
    public void showDialog(Context context, View dialogView,
            boolean cancelable, boolean canceledOnTouchOutside) {
        initDialog(context, dialogView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        show();
    }

    /**
     * 
     * 调该方法只是返回dialog，并不弹出
     */
    public Dialog getDialog(Context context, View dialogView) {
        initDialog(context, dialogView);
        return dialog;
    }

}
