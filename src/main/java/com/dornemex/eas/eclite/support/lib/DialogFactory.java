/*
 * Builds and shows dialogs: a progress dialog, platform alerts through a chain of showAlert
 * overloads, and custom dialogs backed by the nested MyDialogBtn or by MyDialogRelay. Each
 * showAlert overload fills in defaults (the fixed title, confirm and cancel texts, no content
 * view, no cancel listener, cancelable true unless passed) and hands off until the ten-argument
 * version, the only one that builds an AlertDialog. The showMyDialog helpers create a MyDialogBtn,
 * optionally set its cancel behaviour, show it with up to three buttons and return it to the
 * caller.
 */
package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 对话框工厂：系统样式的提示框、进度框，以及一、二、三个按钮的自定义对话框和转发确认框
 */
public class DialogFactory {

    private static final String DEFAULT_TITLE = "提示";
    private static final String DEFAULT_OK = "确定";
    private static final String DEFAULT_CANCEL = "取消";

    /**
     * The back key can cancel this dialog but a touch outside cannot. The dialog is returned
     * without calling show, so the caller decides when it appears.
     */
    public static ProgressDialog getProgressDlg(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static AlertDialog.Builder getAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** 提示框：确定、取消两个按钮（取消的监听为空时只有确定） */
    public static void showAlert(Activity activity, String msg, DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener) {
        // Adds the default title and passes on to the title overload, where a null cancelListener
        // also removes the cancel button.
        showAlert(activity, DEFAULT_TITLE, msg, okListener, cancelListener);
    }

    public static void showAlert(Activity activity, String msg, DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // A cancel button appears only when cancelListener is non-null, because a null listener
        // turns the cancel text into null, which the full overload skips.
        showAlert(activity, DEFAULT_TITLE, msg, DEFAULT_OK, okListener,
                cancelListener == null ? null : DEFAULT_CANCEL, cancelListener, null, null, cancelable);
    }

    public static void showAlert(Activity activity, boolean cancelable, String msg,
                                 DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener) {
        // Behaves the same as the previous overload; only the position of cancelable in the
        // argument list differs.
        showAlert(activity, msg, okListener, cancelListener, cancelable);
    }

    public static void showAlert(Activity activity, String title, String msg,
                                 DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnClickListener cancelListener) {
        // Follows the same cancel-button rule as above, and the dialog is always cancelable.
        showAlert(activity, title, msg, DEFAULT_OK, okListener,
                cancelListener == null ? null : DEFAULT_CANCEL, cancelListener, null, null, true);
    }

    public static void showAlert(Activity activity, String msg, String okText,
                                 DialogInterface.OnClickListener okListener, String cancelText,
                                 DialogInterface.OnClickListener cancelListener) {
        // The caller picks both button texts. An empty or null text hides that button whatever its
        // listener is.
        showAlert(activity, DEFAULT_TITLE, msg, okText, okListener, cancelText, cancelListener, null, null, true);
    }

    public static void showAlert(Activity activity, String title, String msg, String okText,
                                 DialogInterface.OnClickListener okListener, String cancelText,
                                 DialogInterface.OnClickListener cancelListener, View contentView) {
        showAlert(activity, title, msg, okText, okListener, cancelText, cancelListener, contentView, null, true);
    }

    public static void showAlert(Activity activity, String title, String msg, String okText,
                                 DialogInterface.OnClickListener okListener, String cancelText,
                                 DialogInterface.OnClickListener cancelListener, View contentView,
                                 DialogInterface.OnCancelListener onCancelListener) {
        showAlert(activity, title, msg, okText, okListener, cancelText, cancelListener, contentView,
                onCancelListener, true);
    }

    /**
     * 完整的提示框：按钮文字为空时不显示该按钮；contentView 不为空时放在内容区
     */
    public static void showAlert(Activity activity, String title, String msg, String okText,
                                 DialogInterface.OnClickListener okListener, String cancelText,
                                 DialogInterface.OnClickListener cancelListener, View contentView,
                                 DialogInterface.OnCancelListener onCancelListener, boolean cancelable) {
        // Returns without doing anything for a null or finishing activity, so no dialog appears
        // and no listener fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // An empty title is left out entirely, while the message is set even when it is null.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        if (contentView != null) {
            builder.setView(contentView);
        }
        // A button is added only for non-empty text. A text paired with a null listener gives a
        // button that just closes the dialog.
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, okListener);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        // With cancelable false the back key cannot cancel the dialog, so onCancelListener is not
        // reached that way.
        builder.setCancelable(cancelable);
        if (onCancelListener != null) {
            builder.setOnCancelListener(onCancelListener);
        }
        // The built dialog is not returned, so callers of showAlert get no handle to dismiss it.
        builder.show();
    }

    /**
     * btnText goes into the right-hand slot. The null left and middle texts hide those buttons,
     * and maxLines 0 leaves the content line limit unchanged.
     */
    public static Dialog showMyDialog1Btn(Activity activity, String title, String content, String btnText,
                                          MyDialogBase.onBtnClickListener listener) {
        MyDialogBtn dialog = new MyDialogBtn(activity);
        dialog.showDialog(title, content, 0, null, null, null, null, btnText, listener);
        return dialog;
    }

    /**
     * The middle slot gets null text and is hidden, leaving the left and right buttons.
     */
    public static Dialog showMyDialog2Btn(Activity activity, String title, String content, String leftText,
                                          MyDialogBase.onBtnClickListener leftListener, String rightText,
                                          MyDialogBase.onBtnClickListener rightListener) {
        MyDialogBtn dialog = new MyDialogBtn(activity);
        dialog.showDialog(title, content, 0, leftText, leftListener, null, null, rightText, rightListener);
        return dialog;
    }

    /**
     * Fills all three slots; any slot whose text is empty is still hidden by setButton.
     */
    public static Dialog showMyDialog3Btn(Activity activity, String title, String content, String leftText,
                                          MyDialogBase.onBtnClickListener leftListener, String middleText,
                                          MyDialogBase.onBtnClickListener middleListener, String rightText,
                                          MyDialogBase.onBtnClickListener rightListener) {
        MyDialogBtn dialog = new MyDialogBtn(activity);
        dialog.showDialog(title, content, 0, leftText, leftListener, middleText, middleListener, rightText,
                rightListener);
        return dialog;
    }

    /** 两个按钮，可设置能否取消、点外部能否取消 */
    public static Dialog showMyDialogNormal(Activity activity, String title, String content, String leftText,
                                            MyDialogBase.onBtnClickListener leftListener, String rightText,
                                            MyDialogBase.onBtnClickListener rightListener, boolean cancelable,
                                            boolean canceledOnTouchOutside) {
        // The cancel flags are set before showDialog calls show(), so they are in force as soon as
        // the dialog appears.
        MyDialogBtn dialog = new MyDialogBtn(activity);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.showDialog(title, content, 0, leftText, leftListener, null, null, rightText, rightListener);
        return dialog;
    }

    /** 合并转发聊天记录的确认框，内容最多显示 maxLines 行 */
    public static Dialog showMergeMsgDialog(Activity activity, String title, String content, int maxLines,
                                            String leftText, MyDialogBase.onBtnClickListener leftListener,
                                            String rightText, MyDialogBase.onBtnClickListener rightListener) {
        // A maxLines above zero caps the content lines; zero or less leaves the content view's
        // limit unchanged.
        MyDialogBtn dialog = new MyDialogBtn(activity);
        dialog.showDialog(title, content, maxLines, leftText, leftListener, null, null, rightText, rightListener);
        return dialog;
    }

    /** 转发确认框：显示转发对象的头像与人数 */
    public static Dialog showMyDialogRelay(Activity activity, String title, List<PersonDetail> blockPersons,
                                           int count, List<PersonDetail> persons, String content,
                                           String leftText, MyDialogBase.onBtnClickListener leftListener,
                                           String rightText, MyDialogBase.onBtnClickListener rightListener) {
        // All arguments pass straight to MyDialogRelay.setMyDialogRelay, and show is not called
        // here.
        MyDialogRelay dialog = new MyDialogRelay(activity);
        dialog.setMyDialogRelay(title, blockPersons, count, persons, content, leftText, leftListener, rightText,
                rightListener);
        return dialog;
    }

    /**
     * 标题、内容加至多三个按钮的对话框，按钮文字为空的不显示；点任一按钮先关闭再回调
     */
    private static class MyDialogBtn extends MyDialogBase {

        /**
         * Holds the left, middle and right buttons in that order, matching indexes 0, 1 and 2 used
         * by showDialog.
         */
        private TextView[] mButtons;

        MyDialogBtn(Context context) {
            super(context);
        }

        @Override
        public int getLayoutViewId() {
            return R.layout.mydialog_btn;
        }

        @Override
        public void initLayoutView() {
            // Fills the base class's tvTitle and tvContent fields and the button array; showDialog
            // reads all of them, so this must have run before showDialog.
            tvTitle = (TextView) findViewById(R.id.mydialog_title);
            tvContent = (TextView) findViewById(R.id.mydialog_content);
            mButtons = new TextView[]{(TextView) findViewById(R.id.mydialog_btn_left),
                    (TextView) findViewById(R.id.mydialog_btn_middle),
                    (TextView) findViewById(R.id.mydialog_btn_right)};
        }

        void showDialog(String title, String content, int maxLines,
                        String leftText, onBtnClickListener leftListener,
                        String middleText, onBtnClickListener middleListener,
                        String rightText, onBtnClickListener rightListener) {
            // The dialog is shown first, and every step below then acts on the already-shown
            // dialog.
            show();
            // An empty or null title or content hides its view, but the text is set either way.
            setMyTitleStatus(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            setMyTitle(title);
            setMyContentStatus(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            setMyContent(content);
            // Only a positive maxLines changes the content limit; the 0 passed by most helpers
            // leaves it as it is.
            if (maxLines > 0) {
                tvContent.setMaxLines(maxLines);
            }
            // Each slot is shown or hidden by its own text. For example, showMyDialog1Btn passes
            // nulls for left and middle, so only the right button is visible.
            setButton(mButtons[0], leftText, leftListener);
            setButton(mButtons[1], middleText, middleListener);
            setButton(mButtons[2], rightText, rightListener);
        }

        private void setButton(TextView button, String text, final onBtnClickListener listener) {
            // GONE rather than INVISIBLE, so an empty slot takes no room in the layout.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so anything the listener
                    // opens comes after this dialog closes. A null listener makes the button a
                    // plain close button.
                    dismiss();
                    if (listener != null) {
                        listener.onBtnClick(v);
                    }
                }
            });
        }
    }
}
