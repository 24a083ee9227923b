/*
 * Wraps DialogFactory to show alert dialogs and a text-input dialog on an Activity. The alert
 * helpers substitute a localized error tip when the message is blank, dismiss the dialog when the
 * positive button is pressed and then forward the click to an optional okListener. The input
 * dialog passes the typed text to an InputCallBack when its positive button is pressed.
 */
package com.dornemex.eas.eclite.support.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class ShellDialogUtils {
	
	/**
	 * 弹出带有两个按钮的dialog，点击确定时回调okListener
	 * @param ctx
	 * @param msg
	 * @param okListener
	 * @title showVersionLimitDialog
	 */
	public static void showVersionLimitDialog(final Activity ctx,final String msg,final DialogInterface.OnClickListener okListener){
		// A blank msg is replaced by the error_msg_tip string, and the second listener only
		// dismisses, acting as a cancel button.
		DialogFactory.showAlert(ctx, false, StringUtils.isStickBlank(msg)?ctx.getResources().getString(R.string.error_msg_tip):msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消对话框
				dialog.dismiss();
				
				if(okListener != null){
					okListener.onClick(dialog, which);
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 弹出只有OkButton的dialog
	 * @param ctx
	 * @param msg
	 * @title alert
	 */
	public static void alert(final Activity ctx, final String msg) {
		// Delegates with no listener, so the button only dismisses the dialog.
		alert(ctx, msg, null);
	}
	
	/**
	 * 弹出只有OkButton的dialog，点击时回调okListener
	 * @param ctx
	 * @param msg
	 * @param okListener
	 * @title alert
	 */
	public static void alert(final Activity ctx, final String msg, final DialogInterface.OnClickListener okListener) {
		// Passes null as the second listener, so only the OK button gets a handler here.
		DialogFactory.showAlert(ctx, false, StringUtils.isStickBlank(msg)?ctx.getResources().getString(R.string.error_msg_tip):msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消对话框
				dialog.dismiss();
				
				if(okListener != null) {
					okListener.onClick(dialog, which);
				}
			}
		}, null);
	}
	
	public static void showDeviceApplyInputDialog(final Activity context, final InputCallBack inputCallBack) {
		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.dialoginput, null);

		TextView text_message = (TextView) view.findViewById(R.id.text_message);
		text_message.setText(AndroidUtils.s(R.string.custom_dialog_device_popedom_msg));
		final EditText text_input = (EditText) view.findViewById(R.id.text_input);


		AlertDialog adb = DialogFactory.getAlertDialogBuilder(context)
				.create();
		adb.setTitle(context.getResources().getString(R.string.msg_tip));

		// 是
		String regPosBtnText = context.getResources().getString(R.string.custom_dialog_reg_device_positive);
		adb.setButton(regPosBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The callback is called without a null check, so it must be non-null; it receives
				// the text as typed, which may be empty, before the dialog is dismissed.
				inputCallBack.inputEditText(text_input.getText().toString());
				dialog.dismiss();
			}
		});

		// 否
		String regNegBtnText = context.getResources().getString(R.string.custom_dialog_reg_device_negative);
		adb.setButton2(regNegBtnText, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		adb.setView(view);
		// Not cancelable, so the back key and outside taps do not close it, and the user must
		// press one of the two buttons.
		adb.setCancelable(false);
		adb.show();
	}
	
	/**
	 * Receives the text entered in the device-application dialog when its positive button is
	 * pressed.
	 */
	public interface InputCallBack {
		public void inputEditText(String text);
	}
}
