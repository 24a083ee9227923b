/*
 * Lets a signed-in user change their password. onCreate builds the views, wires the click handlers
 * and asks the server for the password-complexity settings. Those settings (flag, regex and
 * message) are saved in ShellSPConfigModule, and validate reads them from there, so whatever was
 * last stored applies when the user taps next. A passing validate leaves the encoded old password
 * and the plain new password in fields that checkPwd sends to the server. On success the new
 * password is cached and stored, and the screen finishes.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.ChangeEditPasswordRequest;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.net.message.mcloud.ChangePwdSettingRequest;
import com.dornemex.emp.net.message.mcloud.ChangePwdSettingResponse;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECEditPwdActivity extends SwipeBackActivity {
	private Activity mAct = this;
	private TextView check_pwd_txt;
	private ImageView check_btn_show_pwd;
	private LinearLayout check_show_pwd_lay;
	private TextView reset_pwd_message;
	private Button btn_next;
	/**
	 * Login user name from AppSPConfigModule; it is sent as the account and passed with each
	 * password to ShellUtils.encodeLoginInfo.
	 */
	private String mPhone = "";
	/**
	 * Set by validate to the encoded old password; it stays empty until a validation passes.
	 */
	private String oldPwd = "";
	/**
	 * Plain new password set by validate; checkPwd encodes it for the request but stores it
	 * unencoded after a success.
	 */
	private String newPwd="";
	private EditText reg_pwd;
	private EditText reg_pwd2;
	private EditText reg_pwd3;
	private InputMethodManager imm;
	private LinearLayout login_pwd_lay2;
	
	/**
	 * Message codes for mHandler; only OPERATION_SMS_TOAST has a case, and it shows msg.obj as an
	 * alert.
	 */
	static final int OPERATION_SMS_TOAST = 18;
	static final int OPERATION_OPEN_DIALOG = 19;
	static final int OPERATION_CLOSE_DIALOG = 20;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_SMS_TOAST:
				String str = (String)msg.obj;
				ShellDialogUtils.alert(mAct, str);
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xt_edit_pwd);
		initViews();
		initViewsEvents();
		getPwdSetting();
	}
	
	@Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(getResources().getString(R.string.update_pwd));
    }
	
	private void initViews() {
		btn_next = (Button) findViewById(R.id.btn_next);
		check_pwd_txt = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.check_pwd_txt);
		check_btn_show_pwd = (ImageView) findViewById(com.dornemex.eas.eclite.ui.R.id.check_btn_show_pwd);
		check_show_pwd_lay = (LinearLayout) findViewById(R.id.check_show_pwd_lay);
		reset_pwd_message = (TextView) findViewById(R.id.reset_pwd_message);
		String bindPhone = UserPrefs.getBindPhone().trim().toString();
		mPhone = AppSPConfigModule.getInstance().fetchString("login_user_name");
		// Shows the bound phone when it is not blank, otherwise the login user name; mPhone holds
		// the login name in either case.
		reset_pwd_message.setText(StringUtils.isStickBlank(bindPhone) ? mPhone : bindPhone);
		login_pwd_lay2 = (LinearLayout) findViewById(R.id.login_pwd_lay2);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		reg_pwd = (EditText) findViewById(com.dornemex.eas.eclite.ui.R.id.inputPassword);
		reg_pwd2 = (EditText) findViewById(R.id.inputPassword2);
		reg_pwd3 = (EditText) findViewById(R.id.inputPassword3);
		// Tapping a password field whose text StringUtils.isBlank reports as blank resets it to
		// empty text; the same handler is repeated for the other two fields.
		reg_pwd3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(reg_pwd3.getText().toString())) {
					reg_pwd3.setText("");
				}
			}
		});
		
		reg_pwd2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(reg_pwd2.getText().toString())) {
					reg_pwd2.setText("");
				}
				
			}
		});
		reg_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(StringUtils.isBlank(reg_pwd.getText().toString())) {
					reg_pwd.setText("");
				}
			}
		});
		reg_pwd.requestFocus();

	}
	
	
	private void initViewsEvents() {
		// Hides the soft keyboard 100 ms after setup, posted through mHandler, after reg_pwd has
		// already requested focus in initViews.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.hideInputManager(mAct);
            }
        }, 100);
		
		check_show_pwd_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The show-password flag is persisted, so the choice carries over. It is flipped
				// and stored before refCheckUI runs, because refCheckUI reads the stored value
				// back.
				boolean oprate_show = AppSPConfigModule.getInstance().fetchBoolean("pwd_show");
				AppSPConfigModule.getInstance().putBoolean("pwd_show", !oprate_show);
				refCheckUI();
				
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is sent only after validate passes, since checkPwd relies on the
				// oldPwd and newPwd that validate fills.
				if (!validate()) {
					return;
				}
				checkPwd();
			}
		});
	}
	
	/**
	 * Checks the fields in order and stops at the first failure, showing a toast and usually
	 * focusing that field; oldPwd and newPwd are set only when every check passes. Values are
	 * trimmed first, so ' abc123 ' counts as 6 characters.
	 */
	private boolean validate() {
		String pwd =  reg_pwd.getText().toString().trim();
		String pwd2 =  reg_pwd2.getText().toString().trim();
		String pwd3 = reg_pwd3.getText().toString().trim();
		// Reads the complexity flag stored by getPwdSetting, or an earlier stored value if that
		// request has not returned yet.
		boolean isComplexPwd = ShellSPConfigModule.getInstance().getIsOpenComplexPwd().equals("1") ? true : false;
		if (StringUtils.isBlank(pwd)) {
			T.showShort(mAct, getResources().getString(R.string.old_pwd_empty));
			reg_pwd.requestFocus();
			return false;
		} else if (!(pwd.length() <= 25 && pwd.length() >= 6)) {
			T.showShort(mAct, getResources().getString(R.string.old_pwd_length_error));
			reg_pwd.requestFocus();
			return false;
		}
		if(isComplexPwd) {
			if(StringUtils.isBlank(pwd2)) {
				T.showShort(mAct, getResources().getString(R.string.password_empty_tip));
				reg_pwd2.requestFocus();
				return false;
			}
			// In complex mode the server regex takes the place of the length rule and must match
			// the whole new password, because matches() is used rather than find().
			Pattern pattern = Pattern.compile(ShellSPConfigModule.getInstance().getComplexPwdRegex());
			Matcher matcher = pattern.matcher(pwd2);
			if(!matcher.matches()) {
				T.showShort(mAct, ShellSPConfigModule.getInstance().getComplexPwdMsg());
				return false;
			}
			if(StringUtils.isBlank(pwd3)) {
				T.showShort(mAct, getResources().getString(R.string.new_pwd_empty));
				reg_pwd3.requestFocus();
				return false;
			} else if(!pwd2.equals(pwd3)) {
				T.showShort(mAct, getResources().getString(R.string.repeat_input_password_tip));
				reg_pwd2.setText("");
				reg_pwd3.setText("");
				reg_pwd2.requestFocus();
				return false;
			}
		} else {
			if (StringUtils.isBlank(pwd2)) {
				T.showShort(mAct, getResources().getString(R.string.password_empty_tip));
				reg_pwd2.requestFocus();
				return false;
			} else if ((pwd2.length() > 25 || pwd2.length() < 6)) {
				T.showShort(mAct, getResources().getString(R.string.passwrod_length_tip));
				reg_pwd2.requestFocus();
				return false;
			}
			
			if (StringUtils.isBlank(pwd3)) {
				T.showShort(mAct, getResources().getString(R.string.new_pwd_empty));
				reg_pwd3.requestFocus();
				return false;
			} else if ((pwd3.length() > 25 || pwd3.length() < 6)) {
				T.showShort(mAct, getResources().getString(R.string.new_pwd_length));
				reg_pwd3.requestFocus();
				return false;
			} else if(!pwd2.equals(pwd3)) {
				T.showShort(mAct, getResources().getString(R.string.repeat_input_password_tip));
				reg_pwd2.setText("");
				reg_pwd3.setText("");
				reg_pwd2.requestFocus();
				return false;
			} 
		}
		
		// The old password is encoded here, while the new one stays plain until checkPwd.
		oldPwd = ShellUtils.encodeLoginInfo(mPhone, pwd);
		newPwd = pwd2;

		return true;

	}
	
	private void refCheckUI() {
		// Switches reg_pwd and reg_pwd2 between visible and masked input to match the stored flag,
		// and swaps the checkbox image.
		if (AppSPConfigModule.getInstance().fetchBoolean("pwd_show")) {
			reg_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			// Setting the selection to the text length puts the cursor back at the end after the
			// input type changes.
			reg_pwd.setSelection(reg_pwd.getText().length());

			reg_pwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			reg_pwd2.setSelection(reg_pwd2.getText().length());
			check_btn_show_pwd.setBackgroundResource(R.drawable.common_select_check);
		} else {
			reg_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			reg_pwd.setSelection(reg_pwd.getText().length());

			reg_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			reg_pwd2.setSelection(reg_pwd2.getText().length());
			check_btn_show_pwd.setBackgroundResource(R.drawable.common_select_uncheck);
		}

	}
	
	
	/**
	 * Sends the account, the encoded old password and the encoded new password; the callback
	 * either shows the server error or applies the change.
	 */
	private void checkPwd() {
		ChangeEditPasswordRequest request = new ChangeEditPasswordRequest();
		request.setAccount(mPhone);
		request.setOldPassword(oldPwd);
		request.setNewPassword(ShellUtils.encodeLoginInfo(mPhone,newPwd));
		NetInterface.doHttpRemote(this, request, new OpenResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (!r.isOk()) {
					// Concatenating with an empty string turns a null error into text instead of
					// passing null.
					T.showShort(mAct, r.getError() + "");
				}else{
					// The in-memory current password and the stored password both receive the
					// plain new value before the screen finishes.
					ShellContextParamsModule.getInstance().setCurPassword(newPwd);
					ShellSPConfigModule.getInstance().setPassword(newPwd);
					T.showShort(mAct, "修改成功");

					finish();
				}
			}
		});

	}
	
	/**
	 * Fetches the complexity settings and saves all three values only when the response is ok; on
	 * failure, the settings stored earlier stay in effect.
	 */
	private void getPwdSetting() {
		ChangePwdSettingRequest changePwdSettingRequest = new ChangePwdSettingRequest();
		NetInterface.doSimpleHttpRemoter(changePwdSettingRequest, new ChangePwdSettingResponse(),
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isOk()) {
							ChangePwdSettingResponse changePwdSettingResponse = (ChangePwdSettingResponse) r;
							final String complexPwdMsg = changePwdSettingResponse.getComplexPwdMsg();
							String complexPwdRegex = changePwdSettingResponse.getComplexPwdRegex();
							String isOpenComplexPwd = changePwdSettingResponse.getIsOpenComplexPwd();
							ShellSPConfigModule.getInstance().setComplexPwdMsg(complexPwdMsg);
							ShellSPConfigModule.getInstance().setComplexPwdRegex(complexPwdRegex);
							ShellSPConfigModule.getInstance().setIsOpenComplexPwd(isOpenComplexPwd);
							if(isOpenComplexPwd.equals("1")) {
								// View changes go through runOnUiThread so that they run on the UI
								// thread, whichever thread delivers the callback.
								ECEditPwdActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// In complex mode, the server's message is shown in the
										// complex_pwd_tip view.
										findViewById(R.id.complex_pwd_tip).setVisibility(View.VISIBLE);
										((TextView)findViewById(R.id.complex_pwd_tip)).setText(complexPwdMsg);
									}
								});
							} else {
								ECEditPwdActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Otherwise the tip is hidden and the new-password field
										// gets the generic hint.
										findViewById(R.id.complex_pwd_tip).setVisibility(View.GONE);
										reg_pwd2.setHint(getResources().getString(R.string.input_new_pwd_tip));
									}
								});
							}
						}
					}
				});
	}
}
