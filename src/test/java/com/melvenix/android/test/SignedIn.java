/*
 * Writes in one call the preferences, singletons and request headers that a completed login leaves
 * behind for person p1. clear undoes the parts that decide whether the app counts as signed in.
 * The app's singletons live for the whole process, so write sets each value explicitly, including
 * ones an earlier test may have changed. The token pair stored in preferences is reused for the
 * OAuth consumer, and the open token is registered with both HTTP layers, so requests from either
 * stack carry one identity.
 */
package com.melvenix.android.test;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.util.AndroidUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;

import org.robolectric.RuntimeEnvironment;

/**
 * 测试用：写下一次完整登录（MCloudBusiness.saveCustInfoAfterLogin 与登录界面的 returnMelveNixAuthOK）留下的状态，
 * 用后台替身里的张三（p1）与它给的令牌。登录界面本身过不了设备授权，测试从授权之后开始。
 */
public final class SignedIn {

    public static void write() {
        // 登录过的人（重启后 EContactApplication.onCreate 取上次登录的人）：外壳的设置按人存放
        DfineAction.insertEnable = true; // 进程重启时 EContactApplication 这样设；前面测试里的退出登录关掉了写缓存
        DfineAction.currentPersonId = "p1";
        DfineAction.currentOpenId = "open-p1";
        // The same open token is registered again with HttpRemoter and the OkHttp headers further
        // down, so changing it means changing all three.
        AppSPConfigModule.getInstance().setOpenToken("ot-p1");
        AppSPConfigModule.getInstance().setLastCust3gNo("10086");
        // 登录应答的企业（MCloudBusiness 记在外壳上下文里；前面测试里被拒的切换清掉过它）
        ShellContextParamsModule.getInstance().setCurCust3gNo("10086");
        // 新进程里讯通服务没有被退出登录关掉（主界面打开时 EcLite.init）
        EcLite.init();
        // Every request built from this server URL goes to the process-wide backend on port 8090.
        ShellSPConfigModule.getInstance().setServerUrl("http://127.0.0.1:8090");
        ShellSPConfigModule.getInstance().setUserName("13800000001");
        ShellSPConfigModule.getInstance().setCust3gNo("10086");
        // 登录应答里公司开了语言切换（enabledLanguage）
        ShellSPConfigModule.getInstance().setEnabledSwitchLanguage(true);
        // These token and secret values are the same pair the OAuth consumer below signs with.
        UserPrefs.setTokenAndNetworkId("oa-p1", "os-p1", "net1");
        User user = new User();
        user.id = "u1";
        user.name = "张三";
        UserPrefs.setUser(user);
        // 登录界面最后记下动态服务已登录（XTLoginActivity.onLoginSuccess）
        UserPrefs.setLoginMelveNixSuccess(true);
        // 登录界面记住的账号（XTLoginActivity.onLoginSuccess），改密码时作为账号发出
        AppSPConfigModule.getInstance().putString("login_user_name", "13800000001");
        // 没有切换过团队账号：前面测试里记下的主账号不留（否则功能设置把这里当作团队账号，藏起语言一行）
        AppSPConfigModule.getInstance().setSaveMasterAccount("");
        // RuntimeConfig receives the same User object that was stored in the preferences.
        RuntimeConfig.setUser(user);
        AppPrefs.setIs_login(true);
        AppPrefs.updated30();
        AppPrefs.setIfUpTo30Success();
        // 登录前已走过一次启动页，记下了当前版本
        AppPrefs.setVersion_name(AndroidUtils.getVersionName());
        // 启动页对登录过的用户做的：snsapi 请求用这个令牌签名
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET);
        consumer.setTokenWithSecret("oa-p1", "os-p1");
        // Installed on the HttpManager singleton; clear sets it back to null.
        HttpManager.getInstance().setAuthConsumer(consumer);
        // 讯通的身份（AuthToken 的 extraData 与开放平台信息）、上次登录的人，与按人打开的本地库（EContactApplication.onMessage）
        Me me = Me.get();
        me.id = "p1";
        me.name = "张三";
        me.userId = "u1";
        me.openId = "open-p1";
        me.open_eid = "10086";
        // The fields are filled on the object from Me.get before putOpenInfo stores it.
        Me.putOpenInfo(me);
        // 登录成功时 MCloudBusiness 登记的开放平台令牌（open 类请求带上它）
        com.dornemex.eas.eclite.support.net.HttpRemoter.regOpenToken("ot-p1");
        // 登录的表单请求留在共用请求头里的令牌（开放平台的纯 JSON 请求只靠它；前一个测试换过账号时会是别人的）
        com.dornemex.eas.eclite.support.net.okHttp.OkHttpModle.getSingleton().addHeads("openToken", "ot-p1");
        Cache.cacheLastLoginUserName("p1");
        // initDB runs after p1 is cached as the last login, so the per-person database it opens is
        // p1's.
        EContactApplication.initDB(RuntimeEnvironment.application);
        // 切换企业用的企业列表（轮询按其中的人员问各企业有没有新消息）：只有这一家
        AppSPConfigModule.getInstance().putString("switch_company_list",
                "{\"data\":[{\"id\":\"10086\",\"name\":\"测试科技有限公司\",\"userId\":\"p1\"}]}");
    }

    /** 从没登录过：清掉上面写下的状态（应用的单例在同一进程的各测试之间保留） */
    public static void clear() {
        // Only this subset is reset; person ids, the User, Me, the company list and the HTTP
        // headers keep the values write set.
        AppSPConfigModule.getInstance().setOpenToken("");
        ShellSPConfigModule.getInstance().setServerUrl("");
        UserPrefs.setTokenAndNetworkId("", "", "");
        AppPrefs.setIs_login(false);
        AppPrefs.setVersion_name("");
        HttpManager.getInstance().setAuthConsumer(null);
        // 登录界面记住的上次账号
        AppSPConfigModule.getInstance().putString("login_user_name", "");
    }

    private SignedIn() {
    }
}
