/*
 * Share confirmation dialog built on AlertDialog. The subclass supplies the body view, and the
 * cancel button, the confirm button and dismissal are all forwarded to an optional
 * ShareDialogListener.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 分享确认对话框基类：子类提供内容视图，底部为取消/确定按钮
 */
public abstract class BaseShareDialog extends AlertDialog {

    protected Activity mAct;
    /**
     * Optional, and read only when a button is clicked or the dialog is dismissed, so it may be
     * set any time before the user acts.
     */
    protected ShareDialogListener mShareDialogListener;

    public BaseShareDialog(Activity context) {
        super(context);
        mAct = context;
    }

    public void setShareDialogListener(ShareDialogListener listener) {
        mShareDialogListener = listener;
    }

    /** 根据消息设置要分享的内容 */
    public abstract void initShareContentByMsg(RecMessageItem recMsg, Group group);

    /** 对话框的内容视图 */
    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AlertDialog lays out its view and buttons in its own onCreate, so they are set here
        // before super.onCreate runs.
        setView(createContentView());
        setButton(BUTTON_NEGATIVE, mAct.getString(R.string.btn_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mShareDialogListener != null) {
                    mShareDialogListener.onCancelClick();
                }
            }
        });
        setButton(BUTTON_POSITIVE, mAct.getString(R.string.btn_confirm), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mShareDialogListener != null) {
                    mShareDialogListener.onOkClick();
                }
            }
        });
        // Replaces any dismiss listener set before the first show. It fires on every dismissal,
        // including the one that follows a button press.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mShareDialogListener != null) {
                    mShareDialogListener.onDismissListener();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }
}
