/*
 * Keeps one lazily created instance that owns two reusable BaseDialog holders, one for each dialog
 * layout. Each show call builds a fresh view from a layout and a model filled with the caller's
 * strings, then displays it. The caller's listener is wrapped so a button click dismisses the
 * dialog before the caller is told. The getters return null and the dismiss methods do nothing
 * until the matching show method has run once.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;

import com.melvenix.android.domain.Dialog1Icon2Msg1BtnModel;
import com.melvenix.android.domain.Dialog1Msg3BtnModel;
import com.melvenix.client.R;

public class DialogManager {
	
	/**
	 * 单例模式：懒汉式
	 */
	private static DialogManager instance = null;
	private DialogManager(){}	// 如果不写这句，默认会有无参的构造函数
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DialogManager getInstance(){
		if(instance == null){
			instance = new DialogManager();
		}
		return instance;
	}
	
	
	
	private BaseDialog dialog1Icon2Msg1Btn;
	public BaseDialog getDialog1Icon2Msg1Btn(){
		return dialog1Icon2Msg1Btn;
	}
	public void dissmissDialog1Icon2Msg1Btn(){
		if(dialog1Icon2Msg1Btn != null){
			dialog1Icon2Msg1Btn.dissmiss();
		}
	}
	
	private BaseDialog dialog1Msg3Btn;
	public BaseDialog getDialog1Msg3Btn(){
		return dialog1Msg3Btn;
	}
	public void dissmissDialog1Msg3Btn(){
		if(dialog1Msg3Btn != null){
			dialog1Msg3Btn.dissmiss();
		}
	}
	
	
	public void showDialog1Icon2Msg1Btn(final Context ctx, int iconRid, String tips1, String tips2, String btnStr, final Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener myListner){
		
		// The holder is created once and reused, so repeated shows and later dismiss calls all act
		// on the same BaseDialog.
		if(dialog1Icon2Msg1Btn == null){
			dialog1Icon2Msg1Btn = new BaseDialog();
		}
		
		// The wrapper always dismisses first and forwards only when a listener was given, so a
		// null listener still leaves the button able to close the dialog.
		Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener newDialogListner = new Dialog1Icon2Msg1BtnView.Dialog1Icon2Msg1BtnListener(){
			public void onBtnClick(){
				dialog1Icon2Msg1Btn.dissmiss();
				if(myListner != null){
					myListner.onBtnClick();
				}
			}
		};
		
		Dialog1Icon2Msg1BtnView myDialog1Icon2Msg1BtnView = new Dialog1Icon2Msg1BtnView(ctx, null, R.layout.dialog_1icon_2msg_1btn, newDialogListner);
		Dialog1Icon2Msg1BtnModel dialog1Icon2Msg1BtnModel = new Dialog1Icon2Msg1BtnModel();
		dialog1Icon2Msg1BtnModel.setIconRid(iconRid);
		dialog1Icon2Msg1BtnModel.setTips1(tips1);
		dialog1Icon2Msg1BtnModel.setTips2(tips2);
		dialog1Icon2Msg1BtnModel.setBtnStr(btnStr);
		
		dialog1Icon2Msg1Btn.showDialog(ctx , myDialog1Icon2Msg1BtnView.getDataView(dialog1Icon2Msg1BtnModel), false, false);
	}
	
	
	public void showDialog1Msg3Btn(final Context ctx, String tips, String btnStr1, String btnStr2, String btnStr3, final Dialog1Msg3BtnView.Dialog1Msg3BtnListener myListener){
		
		if(dialog1Msg3Btn == null){
			dialog1Msg3Btn = new BaseDialog();
		}
		
		// Unlike the single-button dialog, a null listener leaves this null and the view gets no
		// listener, so no dismissal is wired here for its buttons.
		Dialog1Msg3BtnView.Dialog1Msg3BtnListener newDialogListener = null;
		if(myListener != null){
			newDialogListener = new Dialog1Msg3BtnView.Dialog1Msg3BtnListener(){
				public void onFirstBtnClick(){
					dialog1Msg3Btn.dissmiss();
					myListener.onFirstBtnClick();
				}
				public void onSecondBtnClick(){
					dialog1Msg3Btn.dissmiss();
					myListener.onSecondBtnClick();
				}
				public void onThirdBtnClick(){
					dialog1Msg3Btn.dissmiss();
					myListener.onThirdBtnClick();
				}
			};
		}
		
		Dialog1Msg3BtnView myDialog1Msg3BtnView = new Dialog1Msg3BtnView(ctx, null, R.layout.dialog_1msg_3btn, newDialogListener);
		Dialog1Msg3BtnModel dialog1Msg3BtnModel = new Dialog1Msg3BtnModel();
		dialog1Msg3BtnModel.setTips(tips);
		dialog1Msg3BtnModel.setBtnStr1(btnStr1);
		dialog1Msg3BtnModel.setBtnStr2(btnStr2);
		dialog1Msg3BtnModel.setBtnStr3(btnStr3);
		
		// This uses the two-argument showDialog, without the two false flags passed for the
		// single-button dialog.
		dialog1Msg3Btn.showDialog(ctx, myDialog1Msg3BtnView.getDataView(dialog1Msg3BtnModel));
	}
}
