/*
 * Coordinates login state across screens through a singleton. A persisted MelveNix login flag in
 * UserPrefs is written by loginMelveNixSuccessOrFailed, read by checkIfMelveNixConnected and reset
 * by userLogout. checkForGotoHomeMainActivity picks the first screen from whichever login is
 * present.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.config.UserManager;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

/**
 * 登录流程：登录后进入主界面、动态（MelveNix）服务的连接状态、注销回到登录界面
 */
public class RegisterFlowUtil {

    private static RegisterFlowUtil instance;

    public static synchronized RegisterFlowUtil getInstance() {
        if (instance == null) {
            instance = new RegisterFlowUtil();
        }
        return instance;
    }

    /** 已登录（消息或动态任一账号在）则进入主界面，否则进入账号登录界面 */
    public void checkForGotoHomeMainActivity(Activity activity) {
        // Either session is enough to open the main screen; only when both are absent does the
        // user see the login screen.
        if (ECUtils.isLogin() || AccountUtil.hasLoginedAccount()) {
            activity.startActivity(new Intent(activity, HomeMainFragmentActivity.class));
        } else {
            ShellUtils.gotoXTLoginActivity(activity);
        }
    }

    public void setIsLoginMelveNixSuccess(boolean success) {
        UserPrefs.setLoginMelveNixSuccess(success);
    }

    /** 记下动态服务登录的结果，失败时提示用户 */
    public void loginMelveNixSuccessOrFailed(Context context, boolean success) {
        setIsLoginMelveNixSuccess(success);
        if (!success) {
            ToastUtils.showMessage(context, "动态服务登录失败，部分功能暂不可用");
        }
    }

    /** 动态服务是否已登录；未登录且 showTip 时提示用户 */
    public boolean checkIfMelveNixConnected(Activity activity, boolean showTip) {
        boolean connected = UserPrefs.isLoginMelveNixSuccess();
        if (!connected && showTip) {
            ToastUtils.showMessage(activity, "动态服务尚未连接，请稍后再试");
        }
        return connected;
    }

    /** 注销：清除登录状态，关闭主界面，回到账号登录界面 */
    public void userLogout(Activity activity) {
        // State is cleared first, then the main screen is closed, the login screen started, and
        // finally the calling Activity finished.
        UserManager.logoutUser(activity);
        setIsLoginMelveNixSuccess(false);
        HomeMainFragmentActivity.finishSelf();
        ShellUtils.kickOffToXTLoginShellActivity(activity);
        activity.finish();
    }
}
