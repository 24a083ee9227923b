/*
 * Screen where the user enters the code sent to the number from the Intent, and can ask for it to
 * be sent again. On entry it starts the countdown. Each tick shows the seconds left and hides the
 * resend link, and the end of the countdown, or a failed send, shows the link again. Confirming
 * calls mobileBindToVerifyVCode. On success it saves the number, shows a message and returns
 * RESULT_OK with the number, which each earlier screen then passes back to its own caller.
 */
package com.melvenix.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

public class MobileBindVCodeActivity extends MobileBindFrameActivity {
	private TextView reg_phone_number_txt;
	private TextView reg_phone_code_txt;
	private TextView reg_phone_sms_load;
	private EditText reg_phone_number;
	private Button btn_next;

	/**
	 * One listener for both the confirm button and the resend link; it chooses the action by view
	 * id.
	 */
	private android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_next:
				String vCode = reg_phone_number.getText().toString().trim();
				if (validateVCode(vCode)) {
					// Stays disabled until the verify hook for success or failure enables it
					// again.
					btn_next.setEnabled(false);
					mobileBindToVerifyVCode(Me.get().openId, mobileNo, vCode);
				}
				break;
			case R.id.reg_phone_sms_load:
				reg_phone_sms_load.setEnabled(false);
				// areaCode is not read from the Intent, so it holds a value only after an earlier
				// resend from this screen; mobileNo is already prefixed by the input screen.
				showDialogForGetVCode(Me.get().openId, areaCode, mobileNo);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void initLayout() {
		super.initLayout();
		btn_next = (Button) findViewById(R.id.btn_next);
		reg_phone_number_txt = (TextView) findViewById(R.id.reg_phone_number_txt);
		reg_phone_code_txt = (TextView) findViewById(R.id.reg_phone_code_txt);
		reg_phone_sms_load = (TextView) findViewById(R.id.reg_phone_sms_load);
		reg_phone_number = (EditText) findViewById(R.id.reg_phone_number);
		btn_next.setText(getResources().getString(R.string.sure));
		reg_phone_number.requestFocus();
		/* 隐藏倒计时按钮和重新发送按钮 */
		reg_phone_number_txt.setVisibility(View.GONE);
		reg_phone_sms_load.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		super.initListener();
		btn_next.setOnClickListener(onClick);
		reg_phone_sms_load.setOnClickListener(onClick);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_verification_code);
		initLayout();
		initListener();
		String mobile = mobileNo;
		reg_phone_code_txt.setText(Html.fromHtml("<br>" + mobile));
		// Starts this screen's own countdown, because the code was sent from the previous screen.
		startRegisterDownTime();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		String title = getResources().getString(
				R.string.input_verification_code);
		mTitleBar.setTopTitle(title);
	}

	@Override
	protected void returnMobileBindGetVCodeOK() {
		super.returnMobileBindGetVCodeOK();
		// Only enables the link again; the restarted countdown hides it on its next tick.
		reg_phone_sms_load.setEnabled(true);
	}

	@Override
	protected void returnMobileBindGetVCodeFailed(String errorMsg) {
		super.returnMobileBindGetVCodeFailed(errorMsg);
		// The base class started the countdown before sending, so it is stopped here and the
		// resend link is shown straight away.
		stopRegisterDownTime();
		/* 隐藏倒计时按钮，显示重新发送按钮 */
		reg_phone_number_txt.setVisibility(View.GONE);
		reg_phone_sms_load.setVisibility(View.VISIBLE);
		reg_phone_sms_load.setEnabled(true);
		ToastUtils.showMessage(mAct, errorMsg);
	}

	@Override
	protected void returnMobileBindGetVCodeDialgoCancel() {
		super.returnMobileBindGetVCodeDialgoCancel();
		reg_phone_sms_load.setEnabled(true);
	}

	@Override
	protected void returnMobileBindVerifyVCodeOK() {
		super.returnMobileBindVerifyVCodeOK();
		// Saves the prefixed number that was verified, replacing the value without prefix that was
		// saved when the code was sent.
		UserPrefs.setBindPhone(mobileNo);
		btn_next.setEnabled(true);
		String isFinish = null;
		// Only the replace entry mode (2) gets the "updated" text; every other mode gets the
		// "bound" text.
		if (fromWhere == MOBILE_BIND_FROM_REPLACE) {
			isFinish = getResources().getString(
					R.string.mobilephone_update_success);
		} else {
			isFinish = getResources().getString(
					R.string.mobilephone_bind_success);
		}
		// The event is traced only when the "updated" text was chosen, or in any mode if both
		// resources resolve to the same string.
		if(getResources().getString(R.string.mobilephone_update_success).equals(isFinish)){
			TrackUtil.traceEvent(this, "settings_personals_mobile_ok");
		}
		DialogFactory.showAlert(mAct, true, isFinish,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent i = new Intent();
						i.putExtra(
								MobileBindFrameActivity.MOBILE_BINE_PHONENUMBER,
								mobileNo);
						// The number goes back with RESULT_OK; the input screen's onActivityResult
						// passes it further up.
						setResult(RESULT_OK, i);
						finish();
					}
				}, null);
	}

	@Override
	protected void returnMobileBindVerifyVCodeFailed(String errorMsg) {
		super.returnMobileBindVerifyVCodeFailed(errorMsg);
		btn_next.setEnabled(true);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		};
		// The server error is shown in a dialog whose button does nothing except close it.
		DialogFactory.showAlert(mAct, true, errorMsg, listener, null);
	}

	@Override
	protected void timeOnTick(long time) {
		super.timeOnTick(time);
		// Each tick shows the countdown again and hides the resend link, so a restart during a
		// resend switches the view back, for example to 60 seconds left.
		reg_phone_number_txt.setVisibility(View.VISIBLE);
		reg_phone_sms_load.setVisibility(View.GONE);
		reg_phone_number_txt.setText(String.format(
				getString(R.string.reg_heavy_texting), time));
	}

	@Override
	protected void timeOnFinish() {
		super.timeOnFinish();
		/* 隐藏倒计时按钮，显示重新发送按钮 */
		reg_phone_number_txt.setVisibility(View.GONE);
		reg_phone_sms_load.setVisibility(View.VISIBLE);
	}
}
