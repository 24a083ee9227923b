/*
 * Re-authenticates the app under another company or a team account, ending the current session
 * before the new one exists. onCreate takes either the team token or the company id from the
 * intent, clears the login flag and token, then starts MCloudBusiness.remoteAuth. A rejected
 * response, a ValidateResponse, or terms of use left unsigned leads to showFailed, which shows the
 * error and logs out. A completed server login leads to onSwitchSuccess, which stores the new user
 * and reopens the main screen. Back is blocked throughout; after a failure the login button is the
 * way out.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.TeamAccount;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.ValidateResponse;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 切换企业或团队账号：用新的企业号（eid）或团队账号的令牌重新认证，成功后回到主界面，失败可返回登录
 */
public class SwitchCompanyActivity extends KDBaseActivity implements View.OnClickListener {

    private TextView mTipTv;
    private View mProgress;
    /**
     * Stays empty for a company switch; remoteAuth receives it either way.
     */
    private String mTeamToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_switch_company);
        mTipTv = (TextView) findViewById(R.id.switch_company_tip);
        mProgress = findViewById(R.id.switch_company_progress);
        findViewById(R.id.switch_company_login).setOnClickListener(this);

        // A team switch authenticates with the account's open token. A company switch instead sets
        // the eid as the current customer number.
        if (getIntent().getBooleanExtra("switch_team_account", false)) {
            TeamAccount teamAccount = (TeamAccount) getIntent().getSerializableExtra("teamAccount");
            mTeamToken = teamAccount.getOpenToken();
        } else {
            String eid = getIntent().getStringExtra("eid");
            // An empty eid leaves the current customer number unchanged.
            if (!TextUtils.isEmpty(eid)) {
                ShellContextParamsModule.getInstance().setCurCustNo(eid);
            }
        }
        // 原企业的会话已结束：切换成功之前谁也没有登录（切换中断后从桌面打开应用进登录界面），原来的令牌和退出登录时一样不留，切换成功才存新的
        AppPrefs.setIs_login(false);
        UserPrefs.setToken("", "");
        remoteAuth();
    }

    private void remoteAuth() {
        MCloudBusiness.remoteAuth(this, mTeamToken, new MCloudBusiness.AuthDelegate() {
            // 切换界面自己显示进度：认证或验证被拒绝时不只弹提示，交回 onFinish 结束切换
            @Override
            public boolean isLoading() {
                return true;
            }

            @Override
            public boolean onFinish(Response resp) {
                if (!resp.isOk()) {
                    showFailed(resp.getError());
                } else if (resp instanceof ValidateResponse) {
                    // 设备授权要人工申请（licencePolicy 2）：切换界面不申请，和被拒绝一样结束切换
                    showFailed(getString(R.string.custom_dialog_device_popedom_msg));
                }
                // An OK response that is not a ValidateResponse is left alone here.
                return true;
            }

            @Override
            public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) {
                // Reached only after the new account has logged in to the server.
                onSwitchSuccess();
                return true;
            }
        });
    }

    @Override
    protected boolean enableUnlock() {
        return false;
    }

    /**
     * 切换失败（如设备授权被拒绝）：原企业的会话已结束，新账号也不留下，和登录被拒绝一样谁也没有登录
     */
    private void showFailed(String error) {
        mProgress.setVisibility(View.GONE);
        mTipTv.setText(error);
        // Clears local data and logs the user out. With the progress hidden, the error tip and the
        // login button are all that remain.
        ECUtils.clreanData(this);
        UserManager.logoutUser(this);
    }

    /**
     * 切换成功：保存新的用户信息并打开主界面
     */
    private void onSwitchSuccess() {
        // The new user is written to prefs before RuntimeConfig is reset and given that user; the
        // login flags are set last.
        RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(this, true);
        User user = new User(ShellContextParamsModule.getInstance());
        UserPrefs.setUser(user);
        RuntimeConfig.init();
        RuntimeConfig.setUser(user);
        AppPrefs.setIs_login(true);
        AppPrefs.setisSwitchcompany(true);
        // Finishes any open main screen from the old account before starting a fresh one.
        HomeMainFragmentActivity.finishSelf();
        ActivityIntentTools.gotoActivity(this, HomeMainFragmentActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 和登录界面一样：签署使用协议后重新认证；不同意或返回则切换结束，和被拒绝一样
        if (requestCode == MCloudBusiness.TOS_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                remoteAuth();
            } else {
                showFailed(getString(R.string.tos_unsigned));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the tip text, which holds the error after a failure, to the login screen.
        ActivityIntentTools.goLoginActivity(this, mTipTv.getText().toString());
        finish();
    }

    /**
     * 切换过程中不能返回（原企业的会话已结束）
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }
}
