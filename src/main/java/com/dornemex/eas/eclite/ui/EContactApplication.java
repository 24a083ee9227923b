/*
 * Serves as the process-wide Application that prepares shared state at startup. onCreate checks
 * DNS and starts remoters only when the network is up. It also loads shell context parameters,
 * which are required, and points HttpRemoter at their endpoints. It restores the last logged-in
 * user and opens the database only for a logged-in user in the main process. onMessage repeats the
 * user and database setup after an auth token response. activityPaused and activityResumed keep a
 * shared visibility flag that starts GetUnreadService when the app returns to the foreground.
 * onEraseData and switchLanguage give callers data wiping and runtime locale changes.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ChatBottomMenuItem;
import com.dornemex.eas.eclite.cache.ContactTypeCacheItem;
import com.dornemex.eas.eclite.cache.DepartmentTypeCacheItem;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TagCacheItem;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * 应用入口点,初始化应用全局上下文
 * 
 * 
 */
public class EContactApplication extends MultiDexApplication {
    /**
     * Set in onCreate; getInstance returns null before that, and activityResumed passes this value
     * to GetUnreadService.
     */
    private static EContactApplication instance;

    private Agora agora = null;

    public EContactApplication() {
    }

    public static EContactApplication getInstance() {
        return instance;
    }

    public static void activityPaused() {
        KLog.d("melvenix", "activityVisible set false");
        RuntimeConfig.activityVisible = false;
    }

    /**
     * The service starts only on a change from not visible to visible. Example: pause then resume
     * starts it once; two resumes in a row start it only on the first.
     */
    public static void activityResumed() {
        KLog.d("melvenix", "activityVisible set true");
        if (!RuntimeConfig.activityVisible) {
            GetUnreadService.startService(instance);
        }
        RuntimeConfig.activityVisible = true;
    }

    public static boolean isActivityVisible() {
        return RuntimeConfig.activityVisible;
    }

    /**
     * Runs on its own thread so the delete does not delay onCreate; deleteQuietly swallows errors,
     * including a missing directory.
     */
    private void cleanAmrVoiceDir() {
        new Thread() {
            public void run() {
                FileUtils.deleteQuietly(new File(ECContextParameter.VOICE_PATH_DEPREATED));
            }
        }.start();

    }

    /**
     * mkdirs also creates missing parent directories; its boolean result is ignored.
     */
    private void ensureHeadersDir() {
        File header = new File(ECContextParameter.getHeaderPicPath());
        if (!header.exists()) {
            header.mkdirs();
        }
    }

    public void initDB() {
        initDB(this);
    }

    /**
     * Configures StoreManager with name and version, then clears and re-registers all stores
     * before opening the helper. Configuration must come before initDBOpenHelper. This can run
     * more than once per process: at startup and after each auth token response.
     */
    public static void initDB(Context ctx) {
        long begin = SystemClock.uptimeMillis();
        LogUtil.i("EMP", "Init Database begin...");

        // The same version number goes to StoreManager and is saved through
        // Cache.saveCacheDBVersion.
        int version = 104;
        StoreManager.dbName(ECContextParameter.getDBName());
        StoreManager.dbVersion(version);
        StoreManager.clear();
        StoreManager.regStores(DraftCacheItem.DUMY, GroupCacheItem.DUMY, MsgCacheItem.DUMY, ParticipantCacheItem.DUMY, PersonCacheItem.DUMY, InviteCacheItem.DUMY, PublicGroupCacheItem.DUMY, MsgAttachCacheItem.DUMY, NewColleaguesCacheItem.DUMY, LocalAppCacheItem.DUMY, PortalAppCacheItem.DUMY, PublicAccountCacheItem.DUMY, ContactTypeCacheItem.DUMY, DepartmentTypeCacheItem.DUMY, TodoMsgStatusCacheItem.DUMY, MsgUnreadCacheItem.DUMY, TagRingCacheItem.DUMY, TagCacheItem.DUMY, ChatBottomMenuItem.DUMY);
        StoreManager.getInstance().initDBOpenHelper(ctx);
        Cache.saveCacheDBVersion(version);
        long end = SystemClock.uptimeMillis();
        LogUtil.i("EMP", "Init Database ok! costed:" + (end - begin) + "ms");
    }

    /**
     * Matches this process's pid against the running app processes and returns its name, or null
     * when no entry matches.
     */
    public String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;

            }

        }

        return null;
    }

    @Override
    public void onCreate() {
        // The DNS check runs before super.onCreate, and only when a network is available.
        if (NetworkStateReceiver.isNetworkAvailable()) {
            HttpRemoter.checkDns();
        }
        super.onCreate();
        instance = this;
        AndroidUtils.regAppContext(this);
        // A false result from load aborts startup with a RuntimeException.
        if (!ShellContextParamsModule.getInstance().initContext(this).load()) {
            throw new RuntimeException("初始化应用壳失败,确认AndroidManifest中配置了相关的meta-data？");
        }
        // Endpoints come from the shell parameters, so this must follow the successful load above.
        HttpRemoter.setupCloudServerEndPoint(ShellContextParamsModule.getInstance().getmCloudEndPoint());
        HttpRemoter.setupOpenServerEndPoint(ShellContextParamsModule.getInstance().getOpenEndPoint());
        AppSPConfigModule.getInstance().load();
        String lastUserPersonId = Cache.getLastLoginUserName();
        if (!StringUtils.isBlank(lastUserPersonId)) {
            DfineAction.currentPersonId = lastUserPersonId;//如果之前已经登录，始终采用之前的登录用户
            // The database opens only in the process whose name equals the package name. Example:
            // a process named "<package>:push" skips initDB.
            if (ECUtils.isLogin()) {
                DfineAction.currentOpenId = Me.get().openId;
                String processName = getCurProcessName(this);
                LogUtil.i("EMP", "CurProcessName:" + processName);
                if (getPackageName().equals(processName)) {
                    initDB();
                }
            }
        }

        ShellAppearanceControlModule.getInstance().initContext(this).load();

        // Remoters are initialized here only with a network present; offline startup skips them.
        if (NetworkStateReceiver.isNetworkAvailable()) {
            HttpRemoter.initRemoters();
        }
        ensureHeadersDir();
        cleanAmrVoiceDir();

    }

    /**
     * Handles only AuthTokenResponse. It first parses the token's extra data into Me, then reads
     * the person id back from Me. A non-blank id updates the current ids and stored preferences
     * and reopens the database in the main process. Other response types are ignored.
     */
    public void onMessage(Response resp) {
        if (resp instanceof AuthTokenResponse) {
            AuthTokenResponse authTokenResp = (AuthTokenResponse) resp;
            AuthTokenResponse.ExtraData authData = authTokenResp.getExtraData();
            if (authData != null) {
                Me.parse(this, authData.plainObject);
            }
            ShellContextParamsModule cm = ShellContextParamsModule.getInstance();
            String personId = Me.get().id;
            String lastUserPersonId = Cache.getLastLoginUserName();
            String last3gNO = Cache.getLast3GNo();
            LogUtil.i("dalvikvm-T9", "last3gNO---" + last3gNO);
            LogUtil.i("dalvikvm-T9", "CurCust3gNo---" + Me.get().open_eid);
            LogUtil.i("dalvikvm-T9", "personId---" + personId);
            LogUtil.i("dalvikvm-T9", "lastUserPersonId---" + lastUserPersonId);

            // insertEnable is set whether or not a person id was obtained.
            DfineAction.insertEnable = true;
            if (!StringUtils.isBlank(personId)) {
                DfineAction.currentPersonId = personId;
                DfineAction.currentOpenId = Me.get().openId;

                // Stores openId and open_eid concatenated with no separator.
                AppSPConfigModule.getInstance().putString("switch_company_current", DfineAction.currentOpenId + Me.get().open_eid);

                String login_personid_list = AppSPConfigModule.getInstance().fetchString("Login_Personid_list");
                if (StringUtils.isBlank(login_personid_list)) {
                    // Builds a comma-separated history with no duplicate check. Example: logins by
                    // p1 then p2 store "p1,p2"; p1 again gives "p1,p2,p1".
                    AppSPConfigModule.getInstance().putString("Login_Personid_list", personId);
                } else {
                    AppSPConfigModule.getInstance().putString("Login_Personid_list", login_personid_list + "," + personId);
                }

                String processName = getCurProcessName(this);
                LogUtil.i("EMP", "CurProcessName:" + processName);
                if (getPackageName().equals(processName)) {
                    initDB();
                }
            }

            // Runs even when personId is blank, so a blank id can overwrite the cached last user.
            Cache.cacheLastLoginUserName(personId);
            Cache.cacheLast3GNo(cm.getCurCust3gNo());
        }
    }

    private String getEmailDomain(String userName) {
        if (userName == null) return "";
        int i = userName.indexOf("@");
        return i > 0 ? userName.substring(i + 1) : null;
    }

    /**
     * Empties the app data directory and the files directory, keeping the directories themselves,
     * then clears shared preferences for the current customer number. An IOException from either
     * clean skips the remaining steps and is only printed.
     */
    public void onEraseData() {
        try {
            ShellContextParamsModule cp = ShellContextParamsModule.getInstance();
            FileUtils.cleanDirectory(new File(cp.getAppDataDir()));
            FileUtils.cleanDirectory(getFilesDir());
            ShellSPConfigModule.getInstance().cleanSP(cp.getCurCust3gNo());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * "en" maps to English and "zh" to Simplified Chinese; any other value, including null, uses
     * the current default locale. The locale becomes the JVM default and the resources
     * configuration, and the app context is registered again afterwards.
     */
    public void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics matrics = resources.getDisplayMetrics();
        Locale locale;
        if ("en".equals(language)) {
            locale = Locale.ENGLISH;
        } else if ("zh".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            locale = Locale.getDefault();
        }
        configuration.locale = locale;
        Locale.setDefault(locale);
        resources.updateConfiguration(configuration, matrics);
        AndroidUtils.regAppContext(this);
    }

}
