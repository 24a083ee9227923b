/*
 * Base screen for binding or replacing the user's mobile number. It reads the entry source and
 * current number from the launching intent and validates what the user types. It then asks the
 * server to send an SMS code, submits that code, or unbinds the number. Each network call shows
 * the shared loading dialog, runs asynchronously, dismisses the dialog in its callback and then
 * calls an empty protected hook that subclasses override for success or failure. One lazily
 * created 61-second countdown starts when a code is requested and is cancelled on destroy,
 * reporting through timeOnTick and timeOnFinish.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.MobileBindGetVCodeRequest;
import com.dornemex.eas.eclite.message.openserver.MobileBindGetVodeResponse;
import com.dornemex.eas.eclite.message.openserver.MobileReplacePhoneRequest;
import com.dornemex.eas.eclite.message.openserver.MobileUnBindRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.SMSObserver;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

public class MobileBindFrameActivity extends SwipeBackActivity {
	/**
	 * When a child started with this code returns RESULT_OK, onActivityResult passes that result
	 * to this screen's own caller and finishes, so the whole chain closes together.
	 */
	public static final int REQUEST_CODE = 108;
	public final static int MOBILE_BIND_FROM_USERINFO = 0;// 个人信息界面
	public final static int MOBILE_BIND_FROM_CREATEENTERPRICE = 1;// 创建公司完成界面
	public final static int MOBILE_BIND_FROM_REPLACE = 2;// 直接替换手机号码
	public final static String MOBILE_BINE_FROMWHERE = "MobileBindFromWhere";// 从哪里进入
	public final static String MOBILE_BINE_PHONENUMBER = "MobileBindPhoneNumber";// 手机号

	protected Activity mAct = null;

	protected int fromWhere = MOBILE_BIND_FROM_USERINFO;// 从哪里进入
	protected String mobileNo;// 当前的手机号
	/**
	 * Set only by mobileBindToGetVCode, stored exactly as given, including "+86", unlike the
	 * prefix added to mobileNo.
	 */
	protected String areaCode;

	/**
	 * Cancelling before starting means a repeat request restarts the countdown from the full 61
	 * seconds.
	 */
	public void startRegisterDownTime() {
		initCountDownTimer();
		registerDownTimer.cancel();
		registerDownTimer.start();
	}

	public void stopRegisterDownTime() {
		// The timer exists only after the first startRegisterDownTime, so it may still be null
		// here.
		if (registerDownTimer != null) {
			registerDownTimer.cancel();
		}
	}

	/**
	 * 倒计时每秒回调，子类重写
	 * 
	 * @param time 剩余秒数
	 */
	protected void timeOnTick(long time) {

	}

	/**
	 * 倒计时结束回调，子类重写
	 */
	protected void timeOnFinish() {

	}

	/**
	 * With 61 seconds, the first tick arrives near 60999 ms, which onTick truncates to 60, so the
	 * visible count starts at 60.
	 */
	private static final int SMS_RESET_MILLIS = 61 * 1000; // 61秒计时
	private CountDownTimer registerDownTimer = null; // 短信注册倒计时

	private void initCountDownTimer() {
		if (registerDownTimer == null) {
			registerDownTimer = new CountDownTimer(SMS_RESET_MILLIS, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates: 60999 ms gives 60, and a tick at 999 ms gives 0.
					long time = millisUntilFinished / 1000;
					timeOnTick(time);
				}

				@Override
				public void onFinish() {
					timeOnFinish();
				}
			};
		}
	}

	private ContentResolver mContentResolver;
	private SMSObserver mSMSObserver;

	@Override
	protected void initLayout() {
	}

	@Override
	protected void initListener() {
	}

	/**
	 * initIntentDatas 处理跳转activity所带的参数
	 * 
	 * @param data
	 */
	protected void initIntentDatas(Intent data) {
		// A null intent calls finish, but onCreate still continues, and the fields keep their
		// defaults.
		if (data == null) {
			finish();
		} else {
			// If the extra is absent, the source falls back to the user-info screen.
			fromWhere = data.getIntExtra(MOBILE_BINE_FROMWHERE,
					MOBILE_BIND_FROM_USERINFO);
			mobileNo = data.getStringExtra(MOBILE_BINE_PHONENUMBER);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		initIntentDatas(this.getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further ticks from calling subclass hooks after the activity is
		// gone.
		stopRegisterDownTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && REQUEST_CODE == requestCode) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * Returns true for strings longer than one character: "+" gives false and "+1" gives true. A
	 * null argument throws NullPointerException.
	 */
	public boolean getAreaCodeLength(String num) {
		boolean result = false;
		if (num.length() > 1) {
			result = true;
		}
		return result;
	}

	/**
	 * 区号为空或为+86时返回空串，否则原样返回
	 * 
	 * @param areaCode
	 * @return
	 */
	public String getAreaCode(String areaCode) {
		// null or "" gives "", "+86" gives "", and "+852" is returned unchanged.
		String result = areaCode;
		if (VerifyTools.isEmpty(areaCode)) {// 判空
			result = "";
		} else if ("+86".equals(areaCode)) {
			result = "";
		}
		return result;
	}

	/**
	 * 校验手机号码是否合法,并初始化当前
	 * 
	 * @param mobileNo
	 * @return
	 */
	public boolean validate(String mobileNo) {
		boolean bFlag = false;
		// The checks run in order: empty input, then equality with the stored bound phone, then
		// the number format. Only input that passes all three is copied into this.mobileNo.
		if (VerifyTools.isEmpty(mobileNo)) {// 判空
			ToastUtils.showMessage(mAct, "手机号码不能为空");
		} else if (mobileNo != null
				&& mobileNo.equals(UserPrefs.getBindPhone())) {
			// The OK listener is empty; clicking the positive button still closes the dialog, and
			// validate has already returned false.
			new AlertDialog.Builder(MobileBindFrameActivity.this)
					.setMessage("新手机号与原有手机号相同，请重新输入。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		} else if (VerifyTools.isMobileNO(mobileNo)) {// 判断是否符合手机号规则
			bFlag = true;
			this.mobileNo = mobileNo;
		} else {
			ToastUtils.showMessage(mAct, "手机号码不合法");
		}
		return bFlag;
	}

	/**
	 * 校验验证码是否为空
	 * 
	 * @param vCode
	 * @return
	 */
	public boolean validateVCode(String vCode) {
		boolean bFlag = false;
		// Only emptiness is checked; length and characters are left to the server.
		if (VerifyTools.isEmpty(vCode)) {// 判空
			ToastUtils.showMessage(mAct, "请输入验证码");
		} else {
			bFlag = true;
		}
		return bFlag;
	}

	/**
	 * 手机绑定获取验证码成功后的操作（账号修改），你一定要重写它完成你想要的操作
	 */
	protected void returnMobileBindGetVCodeOK() {

	}

	/**
	 * 手机绑定获取验证码失败后的操作（账号修改），你一定要重写它完成你想要的操作
	 * 
	 * @param errorMsg
	 */
	protected void returnMobileBindGetVCodeFailed(String errorMsg) {

	}

	/**
	 * 手机绑定获取验证码对话框被取消后的操作，你一定要重写它完成你想要的操作
	 */
	protected void returnMobileBindGetVCodeDialgoCancel() {
	}

	/**
	 * showDialogForGetVCode 显示确认发送验证码的对话框
	 * 
	 * @param openId
	 * @param areaCode
	 * @param mobileNo
	 */
	public void showDialogForGetVCode(final String openId,
			final String areaCode, final String mobileNo) {
		// The number passed in is inserted into the message resource through String.format.
		String msg = String.format(
				getString(R.string.reg_code102_str_message), mobileNo);
		DialogFactory.showAlert(mAct,
				getString(R.string.reg_code102_str_title), msg,
				getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts the request. The cancel button and a back or outside
						// cancel both call the cancel hook; dismiss does not fire onCancel, so the
						// hook runs once either way.
						mobileBindToGetVCode(openId, areaCode, mobileNo);
					}
				}, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						returnMobileBindGetVCodeDialgoCancel();
					}
				}, null, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						returnMobileBindGetVCodeDialgoCancel();
					}
				});
	}

	public void mobileBindToGetVCode(String openId, String areaCode,
			String mobileNo) {
		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);
		// The countdown starts before the request is sent, so it keeps running when the request
		// fails unless a failure hook calls stopRegisterDownTime.
		startRegisterDownTime();
		// For example, areaCode "+852" and "12345678" give "+85212345678", while "+86" or an empty
		// code leaves "12345678" unprefixed.
		this.mobileNo = getAreaCode(areaCode) + mobileNo;
		this.areaCode = areaCode;
		MobileBindGetVCodeRequest request = new MobileBindGetVCodeRequest();
		request.openId = openId;
		request.phone = this.mobileNo;
		NetInterface.doSimpleHttpRemoter(request,
				new MobileBindGetVodeResponse(), new AsynCallback<Response>() {
					@Override
					public void callback(Response response) {
						// The loading dialog is dismissed before either hook runs, so a hook's own
						// UI is not hidden behind it.
						LoadingDialog.getInstance().dismissLoading();
						if (response.isOk()) {
							returnMobileBindGetVCodeOK();
						} else {
							returnMobileBindGetVCodeFailed(response.getError());
						}
					}
				});
	}

	/**
	 * 手机绑定输入验证码成功后的操作（账号修改），你一定要重写它完成你想要的操作
	 */
	protected void returnMobileBindVerifyVCodeOK() {

	}

	/**
	 * 手机绑定输入验证码失败后的操作（账号修改），你一定要重写它完成你想要的操作
	 * 
	 * @param errorMsg
	 */
	protected void returnMobileBindVerifyVCodeFailed(String errorMsg) {

	}

	public void mobileBindToVerifyVCode(String openId, String mobileNo,
			String vCode) {
		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);
		MobileReplacePhoneRequest request = new MobileReplacePhoneRequest();
		// The request token is read from the app config entry "openToken".
		request.token = AppSPConfigModule.getInstance().fetchString(
				"openToken");
		request.openId = openId;
		// This uses the parameter, not the field. Callers normally pass the prefixed number built
		// by mobileBindToGetVCode.
		request.phone = mobileNo;
		// The check code is encoded together with the phone number, so the plain code typed by the
		// user is never placed in the request.
		vCode = ShellUtils.encodeLoginInfo(mobileNo, vCode);
		request.checkCode = vCode;
		NetInterface.doSimpleHttpRemoter(request, new OpenResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response response) {
						LoadingDialog.getInstance().dismissLoading();
						if (response.isOk()) {

							returnMobileBindVerifyVCodeOK();
						} else {
							returnMobileBindVerifyVCodeFailed(response
									.getError());
						}
					}
				});
	}

	/**
	 * 手机绑定解除手机绑定成功后的操作（账号修改），你一定要重写它完成你想要的操作
	 */
	protected void returnMobileUnBindOK() {

	}

	/**
	 * 手机绑定解除手机绑定失败后的操作（账号修改），你一定要重写它完成你想要的操作
	 * 
	 * @param errorMsg
	 */
	protected void returnMobileUnBindFailed(String errorMsg) {

	}

	/**
	 * mobileUnBind 解除手机绑定
	 */
	public void mobileUnBind() {
		LoadingDialog.getInstance().showLoading(mAct, "请稍候", true, false);
		// No fields are set on this request, so the unbind carries only what MobileUnBindRequest
		// supplies itself.
		MobileUnBindRequest request = new MobileUnBindRequest();
		NetInterface.doSimpleHttpRemoter(request, new OpenResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response response) {
						// As with the other calls, the dialog is closed before the unbind hooks
						// run.
						LoadingDialog.getInstance().dismissLoading();
						if (response.isOk()) {
							returnMobileUnBindOK();
						} else {
							returnMobileUnBindFailed(response.getError());
						}
					}
				});
	}

}
