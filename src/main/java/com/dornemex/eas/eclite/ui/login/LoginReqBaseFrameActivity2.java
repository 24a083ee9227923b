/*
 * Base for phone register and login entry screens. onCreate reads entry parameters from the
 * intent. remotePhoneNumberCheck validates the number and requests an SMS code, and results come
 * back through the overridable return* hooks. extra gathers values that the goto* methods forward
 * to the next screen, so returnGetCodeOK must run before gotoECVerificationCodeActivity for the
 * code token to travel; a subclass that overrides it must call super to keep that. initListener
 * connects the title tap to the private-server dialog only if setIsShowServerMenu(true) was called
 * before it.
 */
package com.dornemex.eas.eclite.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dailog.PrivateServerDialog;
import com.melvenix.android.dailog.ShareDialogListener;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.ui.MelveNixFragmentActivity2;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeRequest;
import com.dornemex.eas.eclite.message.openserver.PhoneSMSCodeResponse;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.regex.Pattern;

/**
 * 手机号注册/登录入口界面的基类（标题栏取自布局）
 * 说明：校验手机号并向服务端申请短信验证码（openaccess/user/getcode），结果通过 return* 回调交给子类；
 * 可在标题上打开私有服务器设置（setIsShowServerMenu）
 */
public class LoginReqBaseFrameActivity2 extends MelveNixFragmentActivity2 {

    public static final String ACTION_EXTRA_QINGFROM = "qingFrom";
    public static final String ACTION_EXTRA_QINGURL = "qingUrl";

    /**
     * Exactly eleven digits starting with 1; a ten-digit number, a number starting with 0, or one
     * with a "+" prefix fails.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    protected Activity mAct;

    //传给下一步界面的参数
    protected Bundle extra;

    //进入方式：0 正常进入，1 从邀请链接进入
    protected int from;

    protected String qingFrom;
    protected String qingUrl;
    protected boolean isNormalStart = true;

    //邀请人信息
    protected UserByToken user;

    protected String action;
    protected String mPhone;
    protected String mAreaCode;

    //获取验证码返回的令牌
    protected String mCodeToken;

    private boolean isShowServerMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        extra = new Bundle();
        Intent intent = getIntent();
        // Defaults to 0, normal entry, when the extra is absent.
        from = intent.getIntExtra("ACTION_EXTRA_FROM", 0);
        qingFrom = intent.getStringExtra(ACTION_EXTRA_QINGFROM);
        qingUrl = intent.getStringExtra(ACTION_EXTRA_QINGURL);
        action = intent.getStringExtra("action");
        // Null unless the screen was opened with inviter information.
        user = (UserByToken) intent.getSerializableExtra("inviter_user_info");
    }

    /**
     * 是否可以点击标题设置私有服务器
     */
    public void setIsShowServerMenu(boolean isShowServerMenu) {
        this.isShowServerMenu = isShowServerMenu;
    }

    protected void initLayout() {
    }

    /**
     * mTitleBar can be null, so the title tap is only wired when it exists and the menu is
     * enabled.
     */
    protected void initListener() {
        if (isShowServerMenu && mTitleBar != null) {
            mTitleBar.setTitleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPrivateServerDialog();
                }
            });
        }
    }

    /**
     * 私有服务器设置：保存后立即切换服务地址
     */
    private void showPrivateServerDialog() {
        final PrivateServerDialog serverDialog = new PrivateServerDialog(this);
        serverDialog.setShareDialogListener(new ShareDialogListener() {
            @Override
            public void onOkClick() {
                String ip = serverDialog.getMelvenixIP();
                String mCloudEndPoint = serverDialog.getMCloudEndPoint();
                String openEndPoint = serverDialog.getOpenEndPoint();
                int port;
                try {
                    port = serverDialog.getMelvenixPort();
                } catch (NumberFormatException e) {
                    // An unparseable port becomes -1 so the check below rejects it.
                    port = -1;
                }
                // Host, both endpoints and a positive port are all required; otherwise nothing is
                // saved.
                if (TextUtils.isEmpty(ip) || port <= 0 || TextUtils.isEmpty(mCloudEndPoint) || TextUtils.isEmpty(openEndPoint)) {
                    ToastUtils.showMessage(mAct, getString(R.string.login_private_server_invalid));
                    return;
                }
                boolean isHttps = serverDialog.getMelvenixIsHttps();
                // Persisted and also applied to the live configuration and HttpRemoter endpoints,
                // so later requests use the new server at once.
                AppPrefs.setPrivateServerInfos(ip, serverDialog.getMelvenixXmppHost(), isHttps, port, mCloudEndPoint, openEndPoint);
                AppPrefs.setServerType(AppPrefs.ServerType_Private);
                MelvenixConfiguration.ip = ip;
                MelvenixConfiguration.port = port;
                MelvenixConfiguration.isHttps = isHttps;
                HttpRemoter.setupCloudServerEndPoint(mCloudEndPoint);
                HttpRemoter.setupOpenServerEndPoint(openEndPoint);
            }

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onDismissListener() {
            }
        });
        serverDialog.show();
    }

    /**
     * 校验手机号，通过后申请短信验证码
     */
    protected void remotePhoneNumberCheck(String phone) {
        // A null or malformed number is rejected before any network call.
        if (phone == null || !PHONE_PATTERN.matcher(phone).matches()) {
            returnPhoneNumberCheckFailed(getString(R.string.login_phone_invalid));
            return;
        }
        PhoneSMSCodeRequest req = new PhoneSMSCodeRequest();
        req.setPhone(phone);
        NetInterface.doHttpRemote(this, req, new PhoneSMSCodeResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response resp) {
                // Results that arrive after the screen is finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                if (resp.isOk()) {
                    mCodeToken = ((PhoneSMSCodeResponse) resp).token;
                    returnGetCodeOK();
                } else {
                    String error = resp.getError();
                    // Falls back to a generic message when the server gives no error text.
                    returnGetCodeFailed(TextUtils.isEmpty(error) ? getString(R.string.login_getcode_failed) : error);
                }
            }
        });
    }

    /**
     * 手机号不合法，子类提示 message
     */
    protected void returnPhoneNumberCheckFailed(String message) {
    }

    /**
     * 验证码已发出：把验证码令牌带给下一步界面
     */
    protected void returnGetCodeOK() {
        extra.putString("token", mCodeToken);
    }

    /**
     * 获取验证码失败，子类提示 message
     */
    protected void returnGetCodeFailed(String message) {
    }

    /**
     * 进入验证码输入界面
     */
    public void gotoECVerificationCodeActivity() {
        // This class never assigns mPhone; subclasses set it before calling, or null is forwarded.
        extra.putString("mPhone", mPhone);
        // The current screen is not finished, so going back returns here.
        ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECVerificationCodeActivity.class, extra);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 进入帐号密码登录界面
     */
    protected void gotoECLoginActivity() {
        // Forwards the phone so ECLoginActivity can prefill its account field.
        extra.putString("mPhone", mPhone);
        ActivityIntentTools.gotoActivityNotFinishWithBundle(mAct, ECLoginActivity.class, extra);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
