/*
 * Collects an account and password and stores them in the shared ShellContextParamsModule, then
 * runs MCloudBusiness.remoteAuth. Server errors appear in the error text view. On success it saves
 * the user and marks the app as logged in, broadcasts ACTION_LOGIN_SUCCEED and hands navigation to
 * RegisterFlowUtil. A receiver that finishes this page on that broadcast is registered in onCreate
 * and unregistered in onDestroy, so those two calls must stay paired. When a screen started for
 * result with request code MCloudBusiness.TOS_ACTIVITY returns RESULT_OK, authentication runs
 * again.
 */
package com.dornemex.eas.eclite.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 账号密码登录（intent action com.dornemex.xt.xtlogin.embeded）
 * 登录走MCloudBusiness.remoteAuth，成功后进入主界面
 */
public class XTLoginActivity extends KDBaseActivity implements View.OnClickListener {

    /**
     * A non-empty value in this extra is shown in the error view as soon as the page opens.
     */
    public static final String EXTRA_ERROR_MSG = "ErrorMsg_Xt";
    /**
     * This page both sends this action on a successful login and finishes itself when it receives
     * it.
     */
    public static final String ACTION_LOGIN_SUCCEED = "com.dornemex.xt.login_succeed";

    protected EditText mAccountEt;
    protected EditText mPasswordEt;
    protected TextView mErrorTv;
    protected TextView mRegisterTv;
    private Button mLoginBtn;

    /** 其他登录页（注册、验证码）完成登录后关闭本页 */
    private BroadcastReceiver mLoginSucceedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mAccountEt = (EditText) findViewById(R.id.xt_login_account);
        mPasswordEt = (EditText) findViewById(R.id.xt_login_password);
        mErrorTv = (TextView) findViewById(R.id.xt_login_error);
        mRegisterTv = (TextView) findViewById(R.id.xt_login_register);
        mLoginBtn = (Button) findViewById(R.id.xt_login_btn);
        mLoginBtn.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);

        // Prefills the account with the name that onLoginSuccess stored under the same key.
        String lastUser = AppSPConfigModule.getInstance().fetchString("login_user_name");
        if (!TextUtils.isEmpty(lastUser)) {
            mAccountEt.setText(lastUser);
        }
        String error = getIntent().getStringExtra(EXTRA_ERROR_MSG);
        if (!TextUtils.isEmpty(error)) {
            mErrorTv.setText(error);
            mErrorTv.setVisibility(View.VISIBLE);
        }
        registerReceiver(mLoginSucceedReceiver, new IntentFilter(ACTION_LOGIN_SUCCEED));
    }

    /**
     * A subclass can supply another layout, but it must still contain every view ID looked up in
     * onCreate.
     */
    protected int getLayoutId() {
        return R.layout.act_xt_login;
    }

    @Override
    protected boolean enableUnlock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xt_login_btn) {
            login();
        } else if (v.getId() == R.id.xt_login_register) {
            startActivity(new Intent(this, ECRegisterActivity.class));
        }
    }

    /**
     * 校验输入后发起认证
     */
    protected void login() {
        // Only the account is trimmed. An account of "  " becomes empty and shows
        // account_empty_tip, while a password of "  " passes the check and keeps its spaces.
        String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showMessage(this, getString(R.string.account_empty_tip));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessage(this, getString(R.string.password_empty_tip));
            return;
        }
        // Hides the previous error before a new attempt, so a stale message does not stay up
        // during the request.
        mErrorTv.setVisibility(View.GONE);
        ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
        // The credentials reach the auth flow only through this shared module, because the
        // remoteAuth call below carries no password.
        shellContext.setCurUserName(account);
        shellContext.setCurPassword(password);
        remoteAuth(account);
    }

    private void remoteAuth(final String account) {
        MCloudBusiness.remoteAuth(this, "", new MCloudBusiness.AuthDelegate() {
            @Override
            public boolean onFinish(Response resp) {
                // Only a failure with a non-empty message updates the error view, so a failure
                // without a message leaves the view hidden.
                if (!resp.isOk() && !TextUtils.isEmpty(resp.getError())) {
                    mErrorTv.setText(resp.getError());
                    mErrorTv.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) {
                // Saves the account captured when the request started, not whatever the field
                // holds now.
                onLoginSuccess(account);
                return true;
            }
        });
    }

    /**
     * 登录成功：保存用户信息后进入主界面
     */
    protected void onLoginSuccess(String account) {
        RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(this, true);
        // The stored name is what onCreate prefills the next time this page opens.
        AppSPConfigModule.getInstance().putString("login_user_name", AppPrefs.getNormalUserName(account));
        User user = new User(ShellContextParamsModule.getInstance());
        UserPrefs.setUser(user);
        RuntimeConfig.init();
        RuntimeConfig.setUser(user);
        AppPrefs.setIs_login(true);
        // Sent before navigating, so any other open page that listens for this action closes too.
        sendBroadcast(new Intent(ACTION_LOGIN_SUCCEED));
        RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 签署使用协议后重新登录
        if (requestCode == MCloudBusiness.TOS_ACTIVITY && resultCode == RESULT_OK) {
            remoteAuth(mAccountEt.getText().toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate, because unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mLoginSucceedReceiver);
    }
}
