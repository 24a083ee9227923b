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
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeResponse;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

/**
 * 短信验证码页：输入注册页发出的验证码并设置密码，成功后用手机号与新密码登录
 */
public class ECVerificationCodeActivity extends XTLoginActivity {

    private String mPhone;
    private EditText mCodeEt;
    private Button mResendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("mPhone");
        mAccountEt.setText(mPhone);
        mCodeEt = (EditText) findViewById(R.id.ec_verification_code);
        mResendBtn = (Button) findViewById(R.id.ec_verification_resend);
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
        mResendBtn.setEnabled(false);
        PhoneSMSCodeRequest req = new PhoneSMSCodeRequest();
        req.setPhone(mPhone);
        NetInterface.doHttpRemote(this, req, new PhoneSMSCodeResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                mResendBtn.setEnabled(true);
                if (!r.isOk()) {
                    ToastUtils.showMessage(ECVerificationCodeActivity.this, r.getError());
                }
            }
        });
    }

    /**
     * 先用验证码设置密码，再登录
     */
    @Override
    protected void login() {
        String code = mCodeEt.getText().toString().trim();
        final String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showMessage(this, getString(R.string.ec_verification_code_empty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showMessage(this, getString(R.string.password_empty_tip));
            return;
        }
        OpenSetPwdRequest req = new OpenSetPwdRequest();
        req.setPhone(mPhone);
        req.setCheckCode(code);
        req.setPassword(password);
        req.setPasswordack(password);
        NetInterface.doHttpRemote(this, req, new OpenSetPwdResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    ECVerificationCodeActivity.super.login();
                } else {
                    ToastUtils.showMessage(ECVerificationCodeActivity.this, r.getError());
                }
            }
        });
    }
}
