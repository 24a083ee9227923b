/*
 * Extends the XTLoginActivity form with a code field and a resend button, and overrides login so
 * that checks, account activation and setting the password run before the inherited login. login
 * validates input. Then, for action "register" with a token, it sends PhoneActiveRequest and
 * continues to setPassword on success; in all other cases it goes straight to setPassword.
 * setPassword calls the inherited login only after the server accepts the new password, with the
 * account field already holding mPhone. resendCode replaces mCodeToken so activation uses the
 * newest token. Any server error shows a toast and stops the chain.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.OpenSetPwdRequest;
import com.dornemex.eas.eclite.message.openserver.OpenSetPwdResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneActiveRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeResponse;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import org.json.JSONObject;

/**
 * 短信验证码页：输入注册页发出的验证码并设置密码（注册时先激活手机号帐号），成功后用手机号与新密码登录
 */
public class ECVerificationCodeActivity extends XTLoginActivity {

    private String mPhone;
    /** 注册页取验证码时得到的令牌，激活手机号帐号时使用 */
    private String mCodeToken;
    private EditText mCodeEt;
    private Button mResendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("mPhone");
        mCodeToken = getIntent().getStringExtra("token");
        mAccountEt.setText(mPhone);
        mCodeEt = (EditText) findViewById(R.id.ec_verification_code);
        mResendBtn = (Button) findViewById(R.id.ec_verification_resend);
        // Routed through onClick below, which passes other view ids to the parent so the inherited
        // buttons keep working.
        mResendBtn.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_ec_verification_code;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ec_verification_resend) {
            resendCode();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 重新获取短信验证码
     */
    private void resendCode() {
        // Disabled while the request runs to block repeated sends; the callback re-enables it on
        // success and on failure.
        mResendBtn.setEnabled(false);
        PhoneSMSCodeRequest req = new PhoneSMSCodeRequest();
        req.setPhone(mPhone);
        NetInterface.doHttpRemote(this, req, new PhoneSMSCodeResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                mResendBtn.setEnabled(true);
                if (r.isOk()) {
                    mCodeToken = ((PhoneSMSCodeResponse) r).token;
                } else {
                    ToastUtils.showMessage(ECVerificationCodeActivity.this, r.getError());
                }
            }
        });
    }

    /**
     * 注册时先用验证码激活手机号帐号，再设置密码，最后登录
     */
    @Override
    protected void login() {
        final String code = mCodeEt.getText().toString().trim();
        // Unlike the code, the password is not trimmed, so leading or trailing spaces are part of
        // it.
        final String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showMessage(this, getString(R.string.ec_verification_code_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessage(this, getString(R.string.password_empty_tip));
            return;
        }
        // Example: with action absent, or with no token, activation is skipped and the code goes
        // straight to setPassword.
        if (!"register".equals(getIntent().getStringExtra("action")) || TextUtils.isEmpty(mCodeToken)) {
            setPassword(code, password);
            return;
        }
        PhoneActiveRequest req = new PhoneActiveRequest();
        req.setPhone(mPhone);
        req.setToken(mCodeToken);
        req.setCheckCode(code);
        // Only isOk and getError are read, so the response body is not decoded.
        NetInterface.doHttpRemote(this, req, new Response() {
            @Override
            protected void decodeBody(JSONObject bodyJSON) throws Exception {
            }
        }, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    setPassword(code, password);
                } else {
                    ToastUtils.showMessage(ECVerificationCodeActivity.this, r.getError());
                }
            }
        });
    }

    /**
     * 用验证码设置密码，成功后用手机号与新密码登录
     */
    private void setPassword(String code, String password) {
        OpenSetPwdRequest req = new OpenSetPwdRequest();
        req.setPhone(mPhone);
        req.setCheckCode(code);
        req.setPassword(password);
        // The same password is sent as its confirmation.
        req.setPasswordack(password);
        NetInterface.doHttpRemote(this, req, new OpenSetPwdResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    // The qualified super reaches XTLoginActivity.login; calling login() here
                    // would rerun this override and restart the chain.
                    ECVerificationCodeActivity.super.login();
                } else {
                    ToastUtils.showMessage(ECVerificationCodeActivity.this, r.getError());
                }
            }
        });
    }
}
