/*
 * Screen where the user types a new phone number and asks for a code to be sent to it. A click on
 * the next button checks the number with validate and disables the button, then shows the send
 * prompt. Each of the three results (cancelled, sent or failed) enables the button again. On
 * success it opens the code entry screen for a result, and the base class passes an OK result on
 * to this screen's caller.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

public class MobileBindInputActivity extends MobileBindFrameActivity {
	private EditText editAreaCode;
	private EditText editNumber;
	private Button btnNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_mobile_bind);
		initLayout();
		initListener();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(getString(R.string.input_telephone));
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		editAreaCode = (EditText) findViewById(R.id.mobile_bind_edit_areaCode);
		editNumber = (EditText) findViewById(R.id.mobile_bind_edit_number);
		btnNext = (Button) findViewById(R.id.mobile_bind_btn_next);
		// The area code field only shows the value from the layout; its text is still read and
		// passed as the area code.
		editAreaCode.setEnabled(false);
	}

	@Override
	protected void initListener() {
		super.initListener();
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mobileNo = editNumber.getText().toString().trim();
				if (validate(mobileNo)) {
					// Disabled so that repeated taps cannot open a second prompt or send a second
					// request while one is pending.
					btnNext.setEnabled(false);
					showDialogForGetVCode(Me.get().openId, editAreaCode
							.getText().toString().trim(), mobileNo);
				}
			}
		});
	}
	
	@Override
	protected void returnMobileBindGetVCodeDialgoCancel() {
		super.returnMobileBindGetVCodeDialgoCancel();
		btnNext.setEnabled(true);
	}
	
	@Override
	protected void returnMobileBindGetVCodeOK() {
		super.returnMobileBindGetVCodeOK();
		btnNext.setEnabled(true);
		Bundle data = new Bundle();
		// Passes on the entry mode it received and the prefixed number set by
		// mobileBindToGetVCode, which the code screen verifies and shows.
		data.putInt(MobileBindFrameActivity.MOBILE_BINE_FROMWHERE, fromWhere);
		data.putString(MobileBindFrameActivity.MOBILE_BINE_PHONENUMBER,
				mobileNo);
		ActivityIntentTools.gotoActivityForResultWithBundle(mAct,
				MobileBindVCodeActivity.class, data, REQUEST_CODE);
	}
	
	@Override
	protected void returnMobileBindGetVCodeFailed(String errorMsg) {
		super.returnMobileBindGetVCodeFailed(errorMsg);
		btnNext.setEnabled(true);
		// The server's error text is shown as it is.
		ToastUtils.showMessage(mAct, errorMsg);
	}
	
}
