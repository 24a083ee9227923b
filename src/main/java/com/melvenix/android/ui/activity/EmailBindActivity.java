/*
 * Asks the user for an email address and password, checks them locally, and sends them to the
 * server for email binding. fromWhere, read from the launching intent, sets both whether the user
 * can leave by back key, swipe or title button and where cancel and success lead: back to the
 * caller with a result, or on to the home screen. The email is saved in emailAccount when OK is
 * tapped. On a successful reply it is stored in preferences and returned in the result intent.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.EmailBindVerifyRequest;
import com.dornemex.eas.eclite.message.openserver.EmailBindVerifyResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

/**
 * 邮箱绑定激活
 */
public class EmailBindActivity extends SwipeBackActivity {

	/**
	 * Extra key for the entry point. Any value other than 0 allows back navigation, but only 101
	 * returns a result; other values go to the home screen.
	 */
	public static final String EMAIL_BIND_FROMWHERE = "EmailBindFromWhere";
	public static final int EMAIL_BIND_FROMWHERE_USERINFO = 101; // 从主页--》个人资料和设置界面
	public static final int EMAIL_BIND_FROMWHERE_DEFAULT = 0;

	/**
	 * Extra key under which the bound email is placed on the result intent after a successful
	 * bind.
	 */
	public static final String EMAIL_BIND_ACCOUNT = "EmailBindAccount";

	public static final int REQUEST_CODE = 402;

	private Activity mAct = null;

	// 从哪里进入的默认是0
	private int fromWhere = EMAIL_BIND_FROMWHERE_DEFAULT;

	// 返回的用户填写的email
	private String emailAccount = null;

	// 是否可以返回
	private boolean isCanKeyBack = false;

	private EditText editAccount, editPwd;
	private Button btnCancel, btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;

		setContentView(R.layout.fag_email_verify);

		initIntentDatas(getIntent());

		initLayout();
		initListener();

		// 设置邮箱激活界面可以返回, 仅限从“个人资料和设置”界面进入的
		if (fromWhere == EMAIL_BIND_FROMWHERE_DEFAULT) {
			isCanKeyBack = false;
		} else {
			isCanKeyBack = true;
		}

		// Swipe-back and the title bar's left button follow the same flag as the back key, so
		// every way out is allowed or blocked together.
		setSwipeBackEnable(isCanKeyBack);
		mTitleBar.setLeftBtnStatus(isCanKeyBack ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returning true consumes the back key, so the activity stays open when leaving is blocked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 手工屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && !isCanKeyBack)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(getResources().getString(
				R.string.bind_yunzhijia_email));
		mTitleBar.setLeftBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void initLayout() {
		editAccount = (EditText) findViewById(R.id.email_verify_edit_accout);
		editPwd = (EditText) findViewById(R.id.email_verify_edit_pwd);
		btnCancel = (Button) findViewById(R.id.email_verify_btn_cancel);
		btnOk = (Button) findViewById(R.id.email_verify_btn_ok);
	}

	@Override
	protected void initListener() {
		btnCancel.setOnClickListener(onClick);
		btnOk.setOnClickListener(onClick);
	}

	/**
	 * With no intent the activity is finished and fromWhere keeps its default of 0.
	 */
	protected void initIntentDatas(Intent intent) {
		if (intent == null) {
			finish();
		} else {
			fromWhere = intent.getIntExtra(EMAIL_BIND_FROMWHERE,
					EMAIL_BIND_FROMWHERE_DEFAULT);
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Confirming the dialog from the user-info entry returns RESULT_OK with no email
			// extra; from any other entry it opens the home screen without binding.
			case R.id.email_verify_btn_cancel:
				String message = getResources().getString(R.string.another_bind);
				DialogFactory.showAlert(
						mAct,
						getResources().getString(
								R.string.bind_yunzhijia_email),
						message, getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								paramDialogInterface.dismiss();
								if (fromWhere == EMAIL_BIND_FROMWHERE_USERINFO) {
									mAct.setResult(RESULT_OK);
									mAct.finish();
								} else {
									ActivityIntentTools.gotoActivity(mAct, HomeMainFragmentActivity.class);
								}
							}
						}, getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								paramDialogInterface.dismiss();
							}
						}, null);
				break;
			case R.id.email_verify_btn_ok:
				// Both fields are trimmed first, so input made only of spaces counts as empty in
				// validate.
				String account = editAccount.getText().toString().trim();
				String pwd = editPwd.getText().toString().trim();
				if (validate(account, pwd)) {
					emailAccount = account;
					verifyEmail(Me.get().openId, account, pwd);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The checks run in order and only the first failure is shown: with both fields empty the user
	 * sees only the prompt to enter the email.
	 */
	private boolean validate(String email, String pwd) {
		if (VerifyTools.isEmpty(email)) {
			ToastUtils.showMessage(mAct, getResources().getString(
					R.string.input_yunzhijia_email));
		} else if (!VerifyTools.isEmail(email)) {
			ToastUtils.showMessage(mAct, getResources().getString(
					R.string.email_is_malformed));
		} else if (VerifyTools.isEmpty(pwd)) {
			ToastUtils.showMessage(mAct, getResources().getString(
					R.string.input_yunzhijia_email_pwd));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The email is saved and the event traced as soon as the reply succeeds; leaving the screen
	 * waits until the user confirms the success dialog.
	 */
	protected void returnEmailVerifyOK() {
		UserPrefs.setBindEmail(emailAccount);
		TrackUtil.traceEvent(this, "settings_personals_email_ok");
        DialogFactory.showAlert(mAct, true,
                getResources().getString(R.string.yunzhijia_email_bind_success),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromWhere == EMAIL_BIND_FROMWHERE_USERINFO) {
                            // 返回用户主界面加载邮箱信息
                            Intent intent = new Intent();
                            intent.putExtra(EMAIL_BIND_ACCOUNT, emailAccount);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // 其他入口则进主页
                            ActivityIntentTools.gotoActivity(mAct, HomeMainFragmentActivity.class);
                        }

                    }
                }, null);
	}

	/**
	 * The dialog button does nothing, so the user stays on the form with the fields still filled
	 * in and can try again.
	 */
	protected void returnEmailVerifyFailed(String msg) {
		DialogFactory.showAlert(mAct, true, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}, null);
	}

	/**
	 * The loading dialog opens before the request and is closed first thing in the callback on
	 * both success and failure. The token is read from AppSPConfigModule under "openToken", and
	 * the password is encoded together with the account by ShellUtils.encodeLoginInfo before it
	 * goes into the request.
	 */
	private void verifyEmail(String openId, String account, String pwd) {
		LoadingDialog.getInstance().showLoading(mAct,
				getResources().getString(R.string.please_wait), true, false);

		EmailBindVerifyRequest req = new EmailBindVerifyRequest();
		req.token = AppSPConfigModule.getInstance().fetchString("openToken");
		req.openId = openId;
		req.email = account;
		String encryptedPassword = ShellUtils.encodeLoginInfo(account, pwd);
		req.password = encryptedPassword;

		NetInterface.doSimpleHttpRemoter(req, new EmailBindVerifyResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						LoadingDialog.getInstance().dismissLoading();
						if (r.isOk()) {
							returnEmailVerifyOK();
						} else {
							returnEmailVerifyFailed(r.getError());
						}
					}
				});
	}
}
