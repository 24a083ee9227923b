/*
 * Startup screen that runs app-wide setup, may show a launch ad with a skip countdown, and then
 * sends the user to the wizard, welcome, login or main screen. onCreate reads the launching
 * intent's third-party extras and stored tokens, logs the user out when those disagree, and 1.5
 * seconds later calls checkAdAndLoad. That method arms two shared flags: taskDone (a short wait
 * when no account is logged in) and countDone (the ad countdown, skip, ad close or failure).
 * gotoWhereInThread starts one worker thread. It polls until both flags are true, then runs
 * gotoWhere, which picks the next screen from stored preferences and tokens.
 */
package com.melvenix.android.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.CommonAdPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.glide.compat.ImageLoadingListener;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.CancelableThread;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.update.UpgradTo30;
import com.melvenix.android.update.upgradTask;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AdsManager;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 启动页：更新配置，初始化等工作后，进入主界面。
 */
public class StartActivity extends KDBaseActivity {

    /**
     * Set to the creation time in onCreate.
     */
    private long startTime = 0;
    private String token;//接口调用的token
    private String tokenSecret;//接口调用的token密码

    private CancelableThread mWorkThread;
    /**
     * Starts true; only the no-ad path with no logged-in account clears it, and
     * OPERATION_KEEP_STAY sets it back TIME_KEEP_STAY ms later.
     */
    private AtomicBoolean taskDone = new AtomicBoolean(true);// 任务执行状况

    /**
     * Starts false, so the worker waits until an ad path, the skip button or the ad page result
     * sets it.
     */
    private AtomicBoolean countDone = new AtomicBoolean(false);//倒计时执行状况

    /**
     * Message code that updates the countdown label with the whole seconds left, passed as a Long
     * in msg.obj.
     */
    private static final int OPERATION_SMS_TXT = 16;
    /**
     * Message code that sets taskDone back to true after the delay in TIME_KEEP_STAY
     * (milliseconds).
     */
    private static final int OPERATION_KEEP_STAY = 17;
    private static final int TIME_KEEP_STAY = 999;

    /**
     * Request code for the ad detail page; onActivityResult uses it to resume navigation when that
     * page returns.
     */
    private static final int REQ_CODE_AD = 3;//广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below 5 * 1024 * 1024 bytes (5 MB) of free internal storage, the app shows a toast and
        // ends its own process instead of starting. super.onCreate is skipped on this branch.
        if (AndroidUtils.getAvailableInternalMemorySize() < 5 * 1024 * 1024) {

            // A Toast needs a thread with a Looper, so a new thread prepares one, shows the
            // message and loops.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.storage_full), Toast.LENGTH_SHORT).show(); // 空间满
                    Looper.loop();
                }
            }.start();
            try {
                // Blocks the calling thread for 1.5 s so the toast can appear before the process
                // is killed.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.act_start);
            // Layout and extras must be read before init(), because initParams and
            // checkFromThirdPartApp use mUserName and the stored tokens.
            startTime = System.currentTimeMillis();
            
            initLayout();

            getIntentFromThirdPartApp();
            
            // 切换公司且处于锁屏时限内时，重置锁屏与切换公司标记
            if (AppPrefs.isSwitchcompany() && AppPrefs.islock()
                    && AppPrefs.islockinduration()) {
                AppPrefs.setIslockinduration(false);
                AppPrefs.setisSwitchcompany(false);
            }
            // The third-party extras are read before this call. checkFromThirdPartApp, reached
            // through init(), compares them with the stored account.
            init();

            // When the scheme still needs verifying, the ad check and all later navigation are not
            // started from here.
            if (!SchemeUtil.isNeedVerifyScheme(this)) {
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        checkAdAndLoad();
                    }
                }, 1500);

            }

        }
    }
    
    private ImageView iv_ad,iv_ad_full;
    private View bottomView;
    private TextView tvTimer;
    
    /**
     * Looks up the two ad image views and the countdown label, and wires the label as a skip
     * button.
     */
    private void initLayout(){
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        iv_ad_full = (ImageView) findViewById(R.id.iv_ad_full);
        tvTimer = (TextView) findViewById(R.id.tv_time);
        bottomView = findViewById(R.id.img_pic_middle);
        
        // 点击跳过倒计时
        tvTimer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Skipping marks the countdown done and cancels the timer, so its final tick
                // cannot act again. Navigation then waits only on taskDone.
                countDone.set(true);
                if(countDownTimer!=null)
                    countDownTimer.cancel();
                gotoWhereInThread(); 
                
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes any running main screen and creates the database helper singleton. It also stores the
     * device id globally and then loads the saved token, token secret and third-party checks.
     */
    private void init() {
        //清理回到主页
        HomeMainFragmentActivity.finishSelf();
        // 初始化DB 生成KdweiboDbBuilder单例。
        MelvenixDbBuilder.getDBHelper();
        MelvenixApplication.deviceId = TrackUtil.getDeviceInfo(this);
        DebugTool.info("deviceId", MelvenixApplication.deviceId);

        // 读取配置信息
        initParams();
        // 检查是否是从第三方应用进入的。
        checkFromThirdPartApp();

    }

    //禁止按Back键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and returns true, so the user cannot leave the startup screen with it.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the login screen, forwarding any extras from the launching intent, then closes this
     * screen.
     */
    private void updateLoginActivity() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ShellUtils.gotoXTLoginActivity(StartActivity.this, extras);
        } else {
            ShellUtils.gotoXTLoginActivity(StartActivity.this);
        }
        finish();
    }

    /**
     * 跳转到登录页面。
     */
    private void goLoginActivity() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ShellUtils.gotoXTLoginActivity(StartActivity.this, extras);
        } else {
            ShellUtils.gotoXTLoginActivity(StartActivity.this);
        }
        finish();
    }

    /**
     * 跳转到欢迎界面。
     */
    private void goWelcomeActivity() {

        // An intent with a data URI goes to the invitation registration screen. Each query
        // parameter of the URI is copied into an extra with the same name.
        Uri fromUri = getIntent().getData();

        if (fromUri != null) {// 外部链接处理
            KLog.d("melvenix", fromUri.toString());
            Intent in = ECRegisterActivity.actionFromInvitting(this);
            for (String key : Utils.getQueryParameterNames(fromUri.getQuery())) {// 获取参数
                in.putExtra(key, fromUri.getQueryParameter(key));
            }
            startActivity(in);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else {
            Bundle extras = getIntent().getExtras();
            String userName = AppSPConfigModule.getInstance()
                    .fetchString("login_user_name");
            // With no remembered login user name the function wizard opens; otherwise login opens
            // with any launch extras. Both branches then finish.
            if (StringUtils.isBlank(userName)) {
                Intent intent = new Intent(getApplicationContext(),
                        FunctionWizardActivity.class);
                startActivity(intent);
            } else {
                if (extras != null) {
                    ShellUtils.gotoXTLoginActivity(StartActivity.this, extras);
                } else {
                    ShellUtils.gotoXTLoginActivity(StartActivity.this);
                }
            }
            finish();
        }

    }

    /**
     * 直接进入完整业务界面
     */
    private void gotoFrame() {

        // Nothing is started when no user is stored.
        User user = UserPrefs.getUser();

        if (user != null) {

            /*
             * 判断是否是大版本更新，如果是 则执行功能介绍页面
             */
            boolean needfunctionwizardPage = ActivityUtils.is_new_or_big_update();

            if (needfunctionwizardPage) {
                // 更新到了大版本
                ActivityIntentTools.gotoActivity(this, FunctionWizardActivity.class);
            } else {
                Uri fromUri = getIntent().getData();
                // A data URI opens the main screen directly with the URI's query parameters as
                // extras. Without one, RegisterFlowUtil chooses how to reach the main screen.
                if (fromUri != null) {// 外部链接处理
                    KLog.d("melvenix", fromUri.toString());
                    Intent in = new Intent(this, HomeMainFragmentActivity.class);
                    for (String key : Utils.getQueryParameterNames(fromUri.getQuery())) {// 获取参数
                        in.putExtra(key, fromUri.getQueryParameter(key));
                    }
                    startActivity(in);
                } else {
                    RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
                }
                finish();
            }
        }
        
    }

    /**
     * Keeps the notification target type and copies the stored OAuth token and secret into fields
     * that gotoWhere and checkFromThirdPartApp read later.
     */
    private void initParams() {

        mobile_sign = getIntent().getStringExtra("NOTIFICATION_TARGET_TYPE");
        token = UserPrefs.getToken();
        tokenSecret = UserPrefs.getTokenSecret();

        RuntimeConfig.init(true);
    }
    
    /**
     * Safe to call many times: the worker is created and started only once, so gotoWhere runs at
     * most once for this activity.
     */
    private void gotoWhereInThread(){
        if(mWorkThread==null){
            mWorkThread = new CancelableThread() {
                @Override
                public void run() {
                    // 等待任务和倒计时都完成后再跳转
                    while (!isCancelled()) {
                        // Polls both flags in a busy loop with no sleep, until both are true or
                        // the thread is cancelled. gotoWhere runs on this worker thread, not on
                        // the UI thread.
                        if(taskDone.get() && countDone.get()){
                            gotoWhere();
                            break;
                        }
                    }
                }
            };
            mWorkThread.start();
        }
    }

    /**
     * 检查是否可以进入
     */
    private void gotoWhere() {

        // 定位是否是第一次登陆，则不做数据源清除。
        if (AppPrefs.isIs_login()) {// 之前登录过

            // The person index is cleared only once; the flag set on the next line stops later
            // starts from clearing it again.
            if (!AppPrefs.getHasClearUpdateUserInfos()) {
                // 先清除DB的数据，再执行下面
                ECUtils.clearPersonIndex();
                AppPrefs.setHasClearUpdateUserInfos();
            }

            // 检查升级
            if (!AppPrefs.getUpdateTo30()) {
                // Before the upgrade is marked done, the code records whether an old shortcut
                // exists. A true result sets the shortcut flag, so checkShortcut skips its
                // delete-and-recreate.
                upgradTask updateTo30 = new UpgradTo30(StartActivity.this);
                // 檢查是否有創建快捷方式(後面還會全部刪除創建刪除到重新創建為正常快捷方式)
                if (((UpgradTo30) updateTo30).hasShortCut()) {
                    AppPrefs.setCheck_shortCut(true);
                }

                // 檢查是否有舊帳號資料
                if (updateTo30.hasUpgrad()) {
                    updateLoginActivity();
                    return;
                } else {
                    AppPrefs.updated30();
                }
            }

            // 检测是否有生成快捷图标
            checkShortcut();
            // 判断是否数据更新成功
            if (!AppPrefs.getIfUpTo30Success()) {
                updateLoginActivity();
                return;
            } else {

                // The open token, server URL and last customer number are read from shared
                // preferences. Both the token and the URL must be non-blank before they are
                // registered with HttpRemoter.
                String openToken = AppSPConfigModule.getInstance().getOpenToken();
                String serverUrl = ShellSPConfigModule.getInstance().getServerUrl();
                String lastcustom3gno = AppSPConfigModule.getInstance().getLastCust3gNo();

                // openToken 或服务地址为空时进入欢迎页
                if (StringUtils.isBlank(openToken) || StringUtils.isBlank(serverUrl)) {
                    goWelcomeActivity();
                } else {
                    HttpRemoter.setupEMPServerEndPoint(serverUrl);
                    HttpRemoter.regOpenToken(openToken);
                    HttpRemoter.regCust3gNo(lastcustom3gno);

                    // A source extra from a third-party launch always goes to login, even when
                    // tokens are stored.
                    if (StringUtils.hasText(paramSource)) {
                        goLoginActivity();
                    } else {
                        // When both the stored token and the secret are present, an OAuth consumer
                        // signs later HttpManager requests with the app consumer key and secret
                        // plus those user credentials.
                        if (StringUtils.hasText(token) && StringUtils.hasText(tokenSecret)) {
                            OAuthConsumer consumer = new CommonsHttpOAuthConsumer(
                                    MelvenixConfiguration.CONSUMER_KEY,
                                    MelvenixConfiguration.CONSUMER_SECRET);
                            consumer.setTokenWithSecret(token, tokenSecret);
                            HttpManager.getInstance().setAuthConsumer(consumer);
                            gotoFrame();
                        } else if (!StringUtils.isBlank(openToken) && !StringUtils.isBlank(serverUrl)) {
                            // Without OAuth credentials but with an open token and server URL, the
                            // login is marked unsuccessful and RegisterFlowUtil decides the route
                            // to the main screen.
                            RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(false);
                            RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(this);
                            finish();
                        } else {
                            goWelcomeActivity();
                        }
                    }
                }

            }
        } else {
            // 标记说之前没有登录，所以以后都不用删除用户信息
            AppPrefs.setHasClearUpdateUserInfos();
            goWelcomeActivity();
        }
    }

    private String paramAuth;
    private String paramSource;
    private String paramThirdToken;
    private String paramCallback;
    private String paramDomainName;
    private String mobile_sign;             //手机平台的标识
    private String mUserName;
    private String mPassword;

    /**
     * Copies the third-party launch extras into fields. With the UrlEncoded extra set to true,
     * user_name and password are URL-decoded as UTF-8; for example "a%40b" becomes "a@b". A null
     * extra stays null.
     */
    private void getIntentFromThirdPartApp() {
        paramAuth = getIntent().getStringExtra("auth");
        paramSource = getIntent().getStringExtra("source");
        paramThirdToken = getIntent().getStringExtra("third_token");
        paramCallback = getIntent().getStringExtra("callback");
        paramDomainName = getIntent().getStringExtra("domain_name");
        boolean isUrlEncoded = getIntent().getBooleanExtra("UrlEncoded", false);
        if (isUrlEncoded) {
            try {
                String rawUserName = getIntent().getStringExtra("user_name");
                String rawPassword = getIntent().getStringExtra("password");
                mUserName = rawUserName == null ? null : URLDecoder.decode(rawUserName, "UTF-8");
                mPassword = rawPassword == null ? null : URLDecoder.decode(rawPassword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            mUserName = getIntent().getStringExtra("user_name");
            mPassword = getIntent().getStringExtra("password");
        }
        // Only whether a third-party token is present is logged, not its value.
        DebugTool.debug("Get param from third party application."
                + "paramThirdToken present =" + StringUtils.hasText(paramThirdToken));

    }

    /**
     * 检查是否从第三方应用跳转过来
     */
    private void checkFromThirdPartApp() {
        // 托管第三方登陆返回
        if (StringUtils.hasText(paramThirdToken)) {
            // 需要托管第三方账号，清空本地缓存.
            UserManager.logoutUser(this);
        }
        // 有传入login_id和password,判断与kdweibo内存储的一致，否则执行login退出。
        if (StringUtils.hasText(mUserName)
                && (!StringUtils.hasText(token)
                || !StringUtils.hasText(tokenSecret) || !mUserName
                .equals(UserPrefs.getUserAccount()))) {
            // 账号更换，清空本地缓存
            UserManager.logoutUser(this);
        }
    }
    
    /**
     * Broadcasts a launcher request to remove the shortcut with this name whose intent targets
     * this component class name. Matching on both name and target leaves shortcuts of other apps
     * alone.
     */
    private void delShortcut(String packNameString) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, packNameString);
        String action = "com.melvenix.clientactivities.ACT_Start";//防止掃到其他三方產生的快捷方式，在刪除
        ComponentName comp = new ComponentName(getPackageName(), action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(intent);
    }
    
    /**
     * Same request as delShortcut, but with a second component class name, so shortcuts made under
     * either name are removed.
     */
    private void delShortcut2(String packNameString) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, packNameString);
        String action = "com.melvenix.client.activities.ACT_Start";//防止掃到其他三方產生的快捷方式，在刪除
        ComponentName comp = new ComponentName(getPackageName(), action);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
                Intent.ACTION_MAIN).setComponent(comp));
        sendBroadcast(intent);
    }

    // 檢查是否有生成快捷圖標，沒有的話生成快捷圖標在生成後設置為true
    private void checkShortcut() {
        // Runs only while the flag is false. It removes shortcuts under both old names and both
        // targets, adds the current shortcut, and then sets the flag so later starts skip all of
        // this.
        if (!AppPrefs.isCheck_shortCut()) {
            delShortcut(getResources().getString(R.string.kingdee_weibo));//刪除非正常快捷方式
            delShortcut2(getResources().getString(R.string.kingdee_weibo));//刪除非正常快捷方式
            delShortcut(getResources().getString(R.string.yunzhijia));//刪除錯名稱
            delShortcut2(getResources().getString(R.string.yunzhijia));//刪除錯名稱
            ActivityUtils.addShortCut(this);//添加快捷方式
            AppPrefs.setCheck_shortCut(true);// 生成後為true
        }
    }

    @Override
    public boolean enableUnlock() {
        return false;
    }

    private String adUrl;

    /**
     * Requests a fresh "index" ad from the network and builds the handler for the countdown label
     * and the keep-stay delay. It then either goes straight to the navigation wait or shows the
     * cached ad with a countdown.
     */
    private void checkAdAndLoad() {
        
        AdsManager.getAdFromNet(this, "index");
        
        // The handler is created on the main thread inside the delayed runnable, so the label
        // updates and the taskDone reset run on the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case OPERATION_SMS_TXT:
                        long rs = (Long) msg.obj;
                        tvTimer.setVisibility(View.VISIBLE);
                        tvTimer.setText(AndroidUtils.s(R.string.time_skip, rs));
                        break;
                    case OPERATION_KEEP_STAY:
                        taskDone.set(true);
                        break;
                    default:
                        break;
                }
            }
            
        };
        
        // With no cached ad file there is no countdown. A user without a logged-in account still
        // stays about one second, because taskDone is false until OPERATION_KEEP_STAY arrives.
        if(!AdsManager.isAdFileLoaded("index")){
            countDone.set(true);
            if(!AccountUtil.hasLoginedAccount())
            {
                taskDone.set(false);
                mHandler.sendEmptyMessageDelayed(OPERATION_KEEP_STAY, TIME_KEEP_STAY);
            }
            gotoWhereInThread();
        }else{
            // The ad path does not depend on taskDone; only countDone holds navigation back.
            taskDone.set(true);
            taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>(){
                
                CommonAd response;
                
                @Override
                public void run(Object params) throws AbsException {
                    // Runs in the background. It takes the first cached ad and drops it when its
                    // key has been marked never-show, so success() sees null and moves on.
                    CommonAdList data = AdsManager.getAdDataFromFile("index");
                    if(data!=null&&data.ads!=null&&!data.ads.isEmpty()){
                        response = data.ads.get(0);
                        if(response!=null &&response.key!=null &&CommonAdPrefs.getIfCommonAdNeverShow(response.key)){
                            response = null;
                        }
                    }
                };

                @Override
                public void success(Object data) {
                    // The UI work happens here in success(), not in run(); both image views open
                    // the same ad when tapped.
                    if(response!=null){
                        adUrl = response.detailUrl;
                        iv_ad.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                clickAd(response);
                            }
                        });
                        iv_ad_full.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                clickAd(response);
                            }
                        });
                        if(response.pictureUrl!=null ){
                            
                            // A picture already saved for this URL and location is shown from the
                            // local file. When that file does not exist, onADLoaded shows the
                            // remote picture and saves it.
                            String adPath = AdsManager.getAdPictureFile(response.pictureUrl, response.location);
                            File file = new File(adPath);
                            if(file.exists()){
                                ImageView displayView = iv_ad;
                                // A full-screen ad uses the full-screen view and clears
                                // adResourceId to 0 instead of passing the launch drawable.
                                if(response.bFullScreen){
                                    adResourceId = 0;
                                    displayView = iv_ad_full;
                                    iv_ad_full.setVisibility(View.VISIBLE);
                                }
                                
                                ImageLoaderUtils.displayImageNoCache(getApplicationContext(), "file://" + adPath, displayView, adResourceId,new ImageLoadingListener() {
                                    
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        
                                    }
                                    
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view) {
                                        
                                    }
                                    
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // With closeType 1, the ad is marked never-show once its
                                        // image has loaded. Later starts then skip it in run() and
                                        // in onADLoaded.
                                        if(response.closeType==1){
                                            CommonAdPrefs.setIfCommonAdNeverShow(response.key, true);
                                        }
                                    }
                                    
                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        
                                    }
                                });
                            }else{
                                onADLoaded(response);
                            }
                        }
                    }else{
                        // No usable ad means the countdown is not needed. It is marked done and
                        // cancelled, and the worker is started.
                        countDone.set(true);
                        if(countDownTimer!=null)
                            countDownTimer.cancel();
                        gotoWhereInThread();
                    }
                };

                @Override
                public void fail(Object data, AbsException exception) {
                    // A failed ad task is handled like a missing ad, so loading is not blocked.
                    countDone.set(true);
                    gotoWhereInThread();
                    if(countDownTimer!=null)
                        countDownTimer.cancel();
                };
                
            });
            
            // The countdown lasts 3.5 s with a tick every 100 ms.
            countDownTimer = new CountDownTimer(3500, 100) {
                
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down. For example, 3400 ms shows 3 and 900 ms
                    // shows 0. Only a value of 0 starts the worker from here.
                    long l = millisUntilFinished / 1000;
                    mHandler.obtainMessage(OPERATION_SMS_TXT, l).sendToTarget();//第一个参数是消息类型号，第二个是message的参数
                    // countDone becomes true on every tick. Navigation still waits until the
                    // worker is started on the 0 tick, by skip, by the ad task's other paths or by
                    // the ad page result.
                    countDone.set(true);
                    if (l == 0) {
                        countDone.set(true);
                        gotoWhereInThread();
                    }
                }
                
                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }
    }
    
    private int taskId;
    private Handler mHandler;
    private CountDownTimer countDownTimer ;
    private static final int DURATION_SHOW_AD = 850;
    /**
     * Placeholder drawable passed to the image loader for the normal ad view. Full-screen ads
     * reset it to 0.
     */
    private int adResourceId = R.drawable.lauchscreen_img_1080;
    
    /**
     * Does nothing when no detail URL is set. Otherwise it cancels the countdown so its 0 tick
     * cannot navigate while the ad page is open; onActivityResult resumes navigation instead.
     */
    private void clickAd(CommonAd response){
        if(!StringUtils.isStickBlank(adUrl)){
            if(countDownTimer!=null)
                countDownTimer.cancel();
            ActivityUtils.gotoNewsWebActivityForResult(this,adUrl,response.title, REQ_CODE_AD);
        }
    }

    
    /**
     * Otto subscriber for ad events, also called directly when the cached picture file is missing.
     * It handles only ads whose location is "index" and that are not marked never-show.
     */
    @Subscribe
    public void onADLoaded(CommonAd response) {
        if(response!=null && "index".equalsIgnoreCase(response.location)){
            if(CommonAdPrefs.getIfCommonAdNeverShow(response.key)){
                return;
            }
            adUrl = response.detailUrl;
            if(!StringUtils.isStickBlank(response.pictureUrl)){
                ImageView displayView = iv_ad;
                if(response.bFullScreen){
                    adResourceId = 0;
                    displayView = iv_ad_full;
                    iv_ad_full.setVisibility(View.VISIBLE);
                }
                // The picture is loaded from its remote URL without caching. After the load
                // finishes, it is saved locally for the next start and both views become
                // clickable.
                ImageLoaderUtils.displayImageNoCache(getApplicationContext(), response.pictureUrl, displayView, adResourceId,new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        AdsManager.saveAdPicture(imageUri, response.location);
                        iv_ad.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                clickAd(response);
                            }
                        });
                        iv_ad_full.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                clickAd(response);
                            }
                        });
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        
                    }
                });
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the ad page, by request code alone and whatever the result code, marks
        // both conditions done and starts the navigation worker.
        if(requestCode == REQ_CODE_AD){
            countDone.set(true);
            taskDone.set(true);
            gotoWhereInThread();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
