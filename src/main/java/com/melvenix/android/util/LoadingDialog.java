/*
 * Keeps at most one progress dialog on screen through a shared singleton: every showLoading
 * overload funnels into the four-argument one, which dismisses the current dialog before building
 * a new one, and dismissLoading drops the reference. Callers should pair each show with a dismiss,
 * since the held dialog keeps its context alive until then.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的“加载中”对话框
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private ProgressDialog mDialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void showLoading(Context context, int resId) {
        showLoading(context, context.getString(resId), true, false);
    }

    public void showLoading(Context context, int resId, boolean cancelable, boolean canceledOnTouchOutside) {
        showLoading(context, context.getString(resId), cancelable, canceledOnTouchOutside);
    }

    public void showLoading(Context context, String message) {
        showLoading(context, message, true, false);
    }

    public void showLoading(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        dismissLoading();
        // A finishing Activity can no longer host a window, so the request is dropped after the
        // old dialog is gone.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        mDialog.show();
    }

    public void dismissLoading() {
        if (mDialog != null) {
            try {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属窗口已销毁
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            mDialog = null;
        }
    }
}
