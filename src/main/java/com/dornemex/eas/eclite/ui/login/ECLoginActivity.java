/*
 * Reuses the XTLoginActivity form, prefilling the account field with the phone passed as "mPhone"
 * when present, and hides the register link.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

/**
 * 从注册页进入的手机号/邮箱 + 密码登录
 */
public class ECLoginActivity extends XTLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("mPhone");
        if (!TextUtils.isEmpty(phone)) {
            mAccountEt.setText(phone);
        }
        mRegisterTv.setVisibility(View.GONE);
    }
}
