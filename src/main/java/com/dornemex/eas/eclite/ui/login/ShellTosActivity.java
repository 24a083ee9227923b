/*
 * Shows a terms-of-use screen whose message depends on the "tos_type" extra, and sends a sign
 * request to the server when the user agrees. The username comes from the "tos_username" extra and
 * the customer number from the shared ShellContextParamsModule. The activity returns RESULT_OK
 * only after the server reports success. Disagreeing returns RESULT_CANCELED, and reading the
 * agreement opens it on top of this screen.
 */
package com.dornemex.eas.eclite.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.activity.MelveNixAgreementActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.SigntosRequest;
import com.dornemex.emp.net.message.mcloud.SigntosResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 使用协议签署页：登录认证返回未签署(7)时打开，同意后签署并返回RESULT_OK
 */
public class ShellTosActivity extends KDBaseActivity implements View.OnClickListener {

    private String mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shell_tos);
        // Any type other than AGREEMENT_NEW shows the unsigned text, including a missing extra,
        // which defaults to AGREEMENT_UNSIGNED.
        int tosType = getIntent().getIntExtra("tos_type", SigntosResponse.AGREEMENT_UNSIGNED);
        mUserName = getIntent().getStringExtra("tos_username");

        TextView message = (TextView) findViewById(R.id.tos_message);
        message.setText(tosType == SigntosResponse.AGREEMENT_NEW ? R.string.tos_new : R.string.tos_unsigned);
        findViewById(R.id.tos_read).setOnClickListener(this);
        findViewById(R.id.tos_agree).setOnClickListener(this);
        findViewById(R.id.tos_disagree).setOnClickListener(this);
    }

    @Override
    protected boolean enableUnlock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tos_read) {
            // This screen is not finished here, so after reading, the user comes back to agree or
            // disagree.
            startActivity(new Intent(this, MelveNixAgreementActivity.class));
        } else if (id == R.id.tos_agree) {
            signTos();
        } else if (id == R.id.tos_disagree) {
            // Leaving without RESULT_OK tells the caller the terms were not signed.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 签署使用协议
     */
    private void signTos() {
        SigntosRequest req = new SigntosRequest();
        req.setCust3gNo(ShellContextParamsModule.getInstance().getCurCust3gNo());
        req.setUserName(mUserName);
        // On failure the error is shown as a toast and the screen stays open, so tapping agree
        // again retries the request.
        NetInterface.doHttpRemote(this, req, new SigntosResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showMessage(ShellTosActivity.this, r.getError());
                }
            }
        });
    }
}
