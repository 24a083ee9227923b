/*
 * Defines show, hide and message operations for a loading indicator. It provides a progress-dialog
 * implementation and a no-op one, shared as EMPTY. The default dialog is created lazily on the
 * first showLoading call. hideLoading only dismisses it and never clears the field, so each
 * instance shows its dialog at most once.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

public interface LoadingCallback {

    void showLoading();

    void hideLoading();

    void setMessage(String message);

    final LoadingCallback EMPTY = new EmptyLoadingCallback();

    class DefaultLoadingCallback implements LoadingCallback {
        ProgressDialog loadingDialog;
        Activity ctx;

        public DefaultLoadingCallback(Activity ctx) {
            this.ctx = ctx;
        }

        @Override
        public void showLoading() {
            if (loadingDialog == null) {
                loadingDialog = DialogFactory.getProgressDlg(ctx, AndroidUtils.s(R.string.gzit_loading_dialog_content));
                // The Back key hides the dialog. Returning false leaves the key event to the
                // dialog's normal handling as well.
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                            hideLoading();
                        }
                        return false;
                    }
                });
                loadingDialog.show();
            }
        }

        @Override
        public void hideLoading() {
            if (loadingDialog != null) {
                // Any exception from dismiss is printed and swallowed, so hiding never throws to
                // the caller.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setMessage(String message) {
            // Before the first showLoading there is no dialog, so the message is dropped.
            if (loadingDialog != null) {
                loadingDialog.setMessage(message);
            }
        }
    }

    class EmptyLoadingCallback implements LoadingCallback {

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void setMessage(String message) {
        }
    }
}
