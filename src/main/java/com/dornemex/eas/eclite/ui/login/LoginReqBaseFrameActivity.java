/*
 * Base for register and join screens that log in with the phone passed as "mPhone". A subclass
 * calls remoteAuth, which gives MCloudBusiness a delegate. Failures show the server error unless
 * the activity is finishing. Reaching the EMP server leads to returnMelveNixAuthOK, which saves
 * the user, marks the app logged in, hands navigation to RegisterFlowUtil and closes this screen.
 */
package com.dornemex.eas.eclite.ui.login;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 注册/加入企业流程中需要登录认证的界面基类
 * 说明：手机号取自 intent 的 mPhone，子类设置 password 后调用 remoteAuth() 认证，成功后回调 returnMelveNixAuthOK()
 */
public class LoginReqBaseFrameActivity extends MelveNixFragmentActivity {

    protected String mPhone;
    protected String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("mPhone");
    }

    /**
     * 用 ShellContextParamsModule 中当前的帐套、用户名、密码认证
     */
    protected void remoteAuth() {
        MCloudBusiness.remoteAuth(this, "", new MCloudBusiness.AuthDelegate() {
            @Override
            public boolean onFinish(Response resp) {
                // Toasts only a non-empty error, and never while the activity is finishing.
                if (!resp.isOk() && !TextUtils.isEmpty(resp.getError()) && !isFinishing()) {
                    ToastUtils.showMessage(LoginReqBaseFrameActivity.this, resp.getError());
                }
                return true;
            }

            @Override
            public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) {
                returnMelveNixAuthOK();
                return true;
            }
        });
    }

    /**
     * 认证成功：保存登录用户后进入主界面
     */
    protected void returnMelveNixAuthOK() {
        RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(this, true);
        // Stores the login name that AppPrefs derives from mPhone.
        AppSPConfigModule.getInstance().putString("login_user_name", AppPrefs.getNormalUserName(mPhone));
        // The user is built from the current shell context and saved to prefs. RuntimeConfig is
        // reinitialized before it is given that user.
        User user = new User(ShellContextParamsModule.getInstance());
        UserPrefs.setUser(user);
        RuntimeConfig.init();
        RuntimeConfig.setUser(user);
        // The login flag is set before checkForGotoHomeMainActivity runs.
        AppPrefs.setIs_login(true);
        RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
        // Finishes after starting navigation so this screen leaves the back stack.
        finish();
    }
}
