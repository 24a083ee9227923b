/*
 * Routes in-app scheme URIs to screens or callbacks, and runs token-based auto-login when the app
 * is opened from another app's link. parseSchemeUri first lets ActivityIntentTools try the raw
 * string, then dispatches on the URI host: the chat, local and personal-setting hosts pass a query
 * value to a SchemeListener (chat opens a chat screen when there is no listener), lightapp opens a
 * light app, and several other hosts go back to ActivityIntentTools. isNeedVerifyScheme reads
 * token and networkId from the launching intent and calls checkSchemeUriFromApps. That method
 * compares them with the local session and, when they differ, logs out, clears stored credentials
 * and runs startLoginByToken. startLoginByToken shows a loading dialog, logs in, then queues a
 * background task that stores the user and reports back through LoginByTokenListener.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.User;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

public class SchemeUtil {
    public static final String SCHEME_SHARE = "share";
    public static final String SCHEME_FILENAME = "filename";
    public static final String SCHEME_FILEEXT = "fileext";
    public static final String SCHEME_FILEID = "fileid";
    public static final String SCHEME_FILESIZE = "filesize";
    /**
     * Query keys read from share and chat URIs; the groupId and msgId keys feed jumpChat.
     */
    public static final String SCHEME_KEY_SHARE_NETWORKID = "networkId";
    public static final String SCHEME_KEY_SHARE_APPKEY = "appKey";
    public static final String SCHEME_KEY_SHARE_APPNAME = "appName";
    public static final String SCHEME_KEY_CHAT_GROUPID = "groupId";
    public static final String SCHEME_KEY_CHAT_MSGID = "msgId";
    public static final String SCHEME_KEY_CHAT_TITLE = "title";
    public static final String SCHEME_KEY_CHAT_USERID = "userId";
    /**
     * Query key naming the action for local and personal-setting URIs; getSchemeFunc, jumpLocal
     * and jumpPersonanSetting read it.
     */
    public static final String SCHEME_KEY_FUNC = "func";

    public static final String SCHEME_KEY_CHECKPOINTLON = "longitude";
    public static final String SCHEME_KEY_CHECKPOINTLAT = "latitude";
    public static final String SCHEME_KEY_CHECKPOINTADDRESS = "address";
    public static final String SCHEME_KEY_CHECKPOINTFEATURENAME = "positionName";
    public static final String SCHEME_KEY_ATTENDSETID = "attendSetId";
    /**
     * Unlike the other keys this is a whole key=value fragment, and isVerified tests for it as a
     * plain substring of the URI string rather than as a parsed query parameter.
     */
    public static final String SCHEME_KEY_VERIFIED = "verified=1";

    /**
     * Query keys read by jumpLightApp: the light app id, and the URL handed to that app.
     */
    public static final String SCHEME_KEY_LIGHTAPP_APPID = "appid";

    public static final String SCHEME_KEY_LIGHTAPP_URLPARAM = "urlparam";

    /**
     * Host values that parseSchemeUri compares against uri.getHost(); the host, not the URI
     * scheme, selects the route.
     */
    public static final String SCHEME_START = "start";
    public static final String SCHEME_CHAT = "chat";
    public static final String SCHEME_STATUS = "status";
    public static final String SCHEME_INVITE = "invite";
    public static final String SCHEME_LOCAL = "local";
    public static final String SCHEME_LIGHTAPP = "lightapp";

    public static final String SCHEME_TOPIC = "topic";

    public static final String SCHEME_LOCAL_GALLERY = "gallery";
    public static final String SCHEME_LOCAL_CAMERA = "camera";

    public static final String SCHEME_PERSONALSETTING = "personalsetting";
    public static final String SCHEME_PERSONALSETTING_PHONE = "phone";
    public static final String SCHEME_PERSONALSETTING_DEPT = "dept";
    public static final String SCHEME_PERSONALSETTING_USERNAME = "username";
    public static final String SCHEME_PERSONALSETTING_AVATAR = "avatar";

    public static final String SCHEME_TODOLIST = "todolist";
    public static final String SCHEME_TODONew = "todonew";
    public static final String SCHEME_TODOMSG_SENDTIME = "scheme_todomsg_sendtime";
    public static final String SCHEME_TODO = "todo";
    /**
     * Query key for the login token, which may come as token|secret and is split in
     * checkSchemeUriFromApps.
     */
    public static final String SCHEME_KEY_TOKEN = "token";

    public static final String SCHEME_LOCAL_APP = "cloudhub://";

    /**
     * Returns the query value for key. It returns null if either argument is null or the key is
     * absent; Uri.getQueryParameter decodes the value.
     */
    public static String getSchemeValueByKey(Uri schemeUri, String key) {
        String ret = null;
        if (null != schemeUri && null != key) {
            ret = schemeUri.getQueryParameter(key);
        }
        return ret;
    }

    /**
     * String variant that parses first. A string with no query part yields null, and null
     * arguments also give null.
     */
    public static String getSchemeValueByKey(String schemeUri, String key) {
        String ret = null;
        if (null != schemeUri && null != key) {
            Uri uri = Uri.parse(schemeUri);
            if (uri != null) {
                ret = uri.getQueryParameter(key);
            }
        }
        return ret;
    }

    /**
     * Shortcut for the func query value; a null URI or a missing key gives null.
     */
    public static String getSchemeFunc(Uri schemeUri) {
        return null == schemeUri ? null : schemeUri.getQueryParameter(SCHEME_KEY_FUNC);
    }

    /**
     * 解析通过Uri传递的数据
     */
    public static void parseSchemeUri(Context fromActivity, String uriString,
                                      SchemeListener listener) {
        // A null string has no route and is dropped without feedback.
        if (null == uriString) {
            return;
        }

        // ActivityIntentTools gets the first try with the raw string; when it reports the URI
        // handled, none of the host routing below runs.
        if (ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString)) {
            return;
        }

        Uri uri = Uri.parse(uriString);
        if (null == uri) {
            return;
        }

        // The host part picks the handler: for example, a URI with host chat and query groupId=42
        // goes to jumpChat. A URI with no host, such as a bare path, is ignored.
        String scheme = uri.getHost();
        if (scheme == null)
            return;

        if (SCHEME_CHAT.equals(scheme)) {
            jumpChat(fromActivity, uri, listener);
        } else if (SCHEME_LOCAL.equals(scheme)) {
            jumpLocal(fromActivity, uri, listener);
        } else if (SCHEME_PERSONALSETTING.equals(scheme)) {
            jumpPersonanSetting(fromActivity, uri, listener);
        } else if (SCHEME_STATUS.equals(scheme)) {
            // These hosts are passed back to ActivityIntentTools with the same string; a host that
            // matches no branch does nothing at all.
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_TOPIC.equals(scheme)) {
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_START.equals(scheme)) {
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_TODOLIST.equals(scheme)) {
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_TODONew.equals(scheme)) {
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_TODO.equals(scheme)) {
            ActivityIntentTools.gotoTargetActivityByScheme(fromActivity, uriString);
        } else if (SCHEME_INVITE.equals(scheme)) {
            // Here and for lightapp the context is cast to Activity, so these routes need an
            // Activity context, or a ClassCastException is thrown.
            ActivityIntentTools.checkIsAdmin((Activity) fromActivity, "来自待办通知");
        } else if (SCHEME_LIGHTAPP.equals(scheme)) {
            jumpLightApp((Activity) fromActivity, uri);
        }
    }

    /**
     * Opens a light app by the appid value, with urlparam as its URL and no name; either value is
     * null when missing from the query.
     */
    private static void jumpLightApp(Activity fromActivity, Uri uri) {
        if (null == uri) {
            return;
        }
        String appId = uri.getQueryParameter(SchemeUtil.SCHEME_KEY_LIGHTAPP_APPID);
        String urlParam = uri.getQueryParameter(SchemeUtil.SCHEME_KEY_LIGHTAPP_URLPARAM);
        LightAppJump.gotoLightApp(fromActivity, appId, null, urlParam);
    }

    /**
     * Needs a groupId, and without one nothing happens. A listener, if given, receives the group
     * id in the func slot and nothing opens here; otherwise ChatActivity starts with groupId and
     * msgId extras, and msgId may be null.
     */
    private static void jumpChat(Context fromActivity, Uri uri, SchemeListener listener) {
        if (uri == null)
            return;

        String groupId = uri.getQueryParameter(SchemeUtil.SCHEME_KEY_CHAT_GROUPID);
        String msgId = uri.getQueryParameter(SchemeUtil.SCHEME_KEY_CHAT_MSGID);

        if (groupId != null) {
            if (listener != null) {
                listener.onCallBack(uri.toString(), uri.getHost(), groupId);
            } else {
                Intent intent = new Intent(fromActivity, ChatActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("msgId", msgId);
                fromActivity.startActivity(intent);
            }
        }
    }

    /**
     * Only reports func to the listener; with no listener or no func the URI is dropped.
     */
    private static void jumpLocal(Context fromActivity, Uri uri, SchemeListener listener) {
        if (uri == null)
            return;

        String func = uri.getQueryParameter(SCHEME_KEY_FUNC);
        if (func != null) {
            if (listener != null) {
                listener.onCallBack(uri.toString(), uri.getHost(), func);
            }
        }
    }

    /**
     * Works like jumpLocal for the personal-setting host: func goes to the listener and no screen
     * opens here.
     */
    private static void jumpPersonanSetting(Context fromActivity, Uri uri, SchemeListener listener) {
        if (uri == null)
            return;

        String func = uri.getQueryParameter(SCHEME_KEY_FUNC);
        if (func != null) {
            if (listener != null) {
                listener.onCallBack(uri.toString(), uri.getHost(), func);
            }
        }
    }

    public static boolean isSchemeUri(String uriString) {
        boolean ret = false;
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            if (uri != null) {
                if (!StringUtils.isBlank(uri.getScheme())) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Picks how to open a link. With no URL, or a URL without a scheme, the app id alone opens a
     * light app with the URL passed through, and with no app id nothing happens. A non-http(s)
     * scheme URL goes to parseSchemeUri with no listener, so chat links open ChatActivity
     * directly. An http(s) URL opens in the light app when appId is set, else in a news web view.
     * The context must be an Activity.
     */
    public static void gotoLightAppOrScheme(Context context, String url, String appId, String name,
                                            String title) {
        if (VerifyTools.isEmpty(url) || !isSchemeUri(url)) {
            if (VerifyTools.isEmpty(appId)) {
                return;
            }

            LightAppJump.gotoLightApp((Activity) context, appId, name, url);
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            parseSchemeUri((Activity) context, url, null);
        } else {
            if (!VerifyTools.isEmpty(appId)) {
                LightAppJump.gotoLightApp((Activity) context, appId, name, url);
            } else {
                LightAppJump.gotoNewsWebViewActivity((Activity) context, url, name, title);
            }
        }
    }

    /**
     * Returns true only when the launching intent's data has non-blank token and networkId values,
     * after starting checkSchemeUriFromApps with login enabled for a bad token; a missing
     * activity, intent or data string gives false.
     */
    public static boolean isNeedVerifyScheme(Activity activity) {
        if (null == activity) {
            return false;
        }
        Intent intent = activity.getIntent();
        if (null == intent) {
            return false;
        }
        String intentDataString = intent.getDataString();
        if (null == intentDataString) {
            return false;
        }
        String token = getSchemeValueByKey(intentDataString, "token");
        String networkId = getSchemeValueByKey(intentDataString, "networkId");

        // Missing credentials: outside StartActivity, a user without a stored token and token
        // secret is sent to StartActivity with the same data URI; StartActivity itself does
        // nothing here.
        if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(token)
                || com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(networkId)) {
            if (activity instanceof StartActivity) {

            } else {
                boolean isAutoLogin = (!TextUtils.isEmpty(UserPrefs.getToken()) && !TextUtils
                        .isEmpty(UserPrefs.getTokenSecret()));
                if (!isAutoLogin) {
                    ActivityIntentTools.gotoStartActivity(activity, Uri.parse(intentDataString));
                }
            }
            return false;
        }
        checkSchemeUriFromApps(activity, intentDataString, true);
        return true;
    }

    /**
     * Receives routed URIs; the third argument is the func query value, or the group id for chat
     * URIs.
     */
    public interface SchemeListener {
        public void onCallBack(String uriString, String scheme, String func);
    }

    /**
     * Outcome of startLoginByToken. Both success variants mean the login worked; they differ only
     * in whether the follow-up user setup task succeeded.
     */
    public interface LoginByTokenListener {
        public void onLoginSuccessInitOK();

        public void onLoginSuccessInitFailed();

        public void onLoginFailed(String msg);

        public void onLoginCancel();
    }

    /**
     * Outcome of ActivityIntentTools.updatePersonInfoFirstThenIn.
     */
    public interface UpdatePersonInfoListener {
        public void onUpdateOK();

        public void onUpdateCancel();
    }

    /**
     * After a token login, updates the person info first and then opens the home screen with the
     * original URI; cancel opens nothing. The context must be an Activity.
     */
    private static void loginNormalUpdatePerson(final Context context, final String uriString) {
        ActivityIntentTools.updatePersonInfoFirstThenIn(context, uriString,
                new UpdatePersonInfoListener() {
                    @Override
                    public void onUpdateOK() {
                        ActivityIntentTools.gotoHomeMainActivity((Activity) context,
                                Uri.parse(uriString));
                    }

                    @Override
                    public void onUpdateCancel() {

                    }
                }, true);
    }

    /**
     * Checks a link's token against the local session; isNeedLoginIfTokenBad decides whether a
     * mismatch leads to a new login or only to logout and clearing.
     */
    public static void checkSchemeUriFromApps(final Context context, final String uriString,
                                              final boolean isNeedLoginIfTokenBad) {
        if (uriString == null) {
            return;
        }

        // A URI already marked verified is not checked again.
        if (isVerified(uriString)) {
            return;
        }

        String token = getSchemeValueByKey(uriString, SCHEME_KEY_TOKEN);
        // The raw token, still including any |secret part, is saved before the split below.
        if (!TextUtils.isEmpty(token)) {
            AppPrefs.setSchemeTokenAndSecret(token);
        }
        String networkId = getSchemeValueByKey(uriString, SCHEME_KEY_SHARE_NETWORKID);

        // token may carry the secret as "token|secret"
        String tokenSecret = null;
        // For token abc|xyz the index is 3, so the secret becomes xyz and the token abc. No |
        // (index -1) or a leading | (index 0) leaves the token whole and the secret null.
        if (token != null) {
            int index = token.indexOf("|");
            if (index > 0) {
                tokenSecret = token.substring(index + 1);
                token = token.substring(0, index);
            }
        }

        // When the link's token and network match the session already on the device, no login is
        // needed: StartActivity goes straight to the home screen with the URI, and other screens
        // only reinitialise the service URL.
        if (AccountUtil.getInstance().isSameLocalToken(token, networkId)) {
            if (context instanceof StartActivity) {

                ActivityIntentTools.gotoHomeMainActivity((Activity) context, Uri.parse(uriString));

            } else {
                ECUtils.initXTServiceURL();

            }

        } else {
            // Different credentials: the current user is logged out, and the stored user name and
            // password are blanked in both the context params and the shell prefs before any new
            // login starts.
            UserManager.logoutUser(context.getApplicationContext());
            ShellContextParamsModule.getInstance().setCurUserName("");
            ShellContextParamsModule.getInstance().setCurPassword("");
            ShellSPConfigModule.getInstance().setUserName("");
            ShellSPConfigModule.getInstance().setPassword("");
            if (isNeedLoginIfTokenBad) {
                // Only StartActivity runs the token login itself; other screens hand the URI to
                // StartActivity instead.
                if (context instanceof StartActivity) {
                    startLoginByToken(context, token, tokenSecret, networkId,
                            new LoginByTokenListener() {
                                @Override
                                public void onLoginSuccessInitOK() {

                                    // Both success outcomes continue the same way, even when the
                                    // local user setup task failed.
                                    loginNormalUpdatePerson(context, uriString);

                                }

                                @Override
                                public void onLoginSuccessInitFailed() {

                                    loginNormalUpdatePerson(context, uriString);
                                }

                                @Override
                                public void onLoginFailed(String msg) {
                                    // On failure the message is shown and the registration screen
                                    // opens; local data is wiped unless AppPrefs.isNormalServer
                                    // accepts the last entered user name.
                                    ToastUtils.showMessage(context, msg);
                                    ActivityIntentTools.gotoActivity(context,
                                            ECRegisterActivity.class);
                                    String userName = UserPrefs.getCurrentInputUserName();
                                    if (AppPrefs.isNormalServer(userName)) {
                                        // 什么都不做
                                    } else {
                                        ECUtils.clreanData(context);
                                    }
                                }

                                @Override
                                public void onLoginCancel() {

                                }
                            }, true);
                } else {
                    ActivityIntentTools.gotoStartActivity(context, Uri.parse(uriString));
                }
            }
        }
    }

    /**
     * token 免登陆
     */
    public static void startLoginByToken(final Context context, String token, String secret,
                                         String networkId,
                                         final LoginByTokenListener loginByTokenListener,
                                         final boolean isShowLoading) {
        // When isShowLoading is set, each login outcome below and each outcome of the setup task
        // dismisses this dialog.
        if (isShowLoading) {
            LoadingDialog.getInstance().showLoading(context, R.string.logining);
        }

        // All ads are removed before logging in with the new account.
        AdsManager.delAllAd();
        AccountUtil.getInstance().loginByToken((Activity) context, token, secret, networkId,
                new AccountUtil.LoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        RegisterFlowUtil.getInstance().loginMelveNixSuccessOrFailed(context, true);

                        // 保存完整的登陆信息...
                        String userName = null;

                        // userName starts as null, so the test always passes: the saved login name
                        // is the bound phone, or the bound email when no phone is set.
                        if (TextUtils.isEmpty(userName)) {
                            userName = UserPrefs.getBindPhone();
                            if (TextUtils.isEmpty(userName)) {
                                userName = UserPrefs.getBindEmail();
                            }
                        }

                        AppSPConfigModule.getInstance().putString("login_user_name",
                                AppPrefs.getNormalUserName(userName));

                        // User setup runs as a task on the concurrent engine. doTask does the
                        // work, then onSuccess or onFail dismisses the dialog and reports
                        // onLoginSuccessInitOK or onLoginSuccessInitFailed.
                        GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
                            @Override
                            public void onSuccess(int Id, Object data) {
                                if (isShowLoading) {
                                    LoadingDialog.getInstance().dismissLoading();
                                }
                                if (loginByTokenListener != null) {
                                    loginByTokenListener.onLoginSuccessInitOK();
                                }
                            }

                            @Override
                            public void onFail(int Id, Object data, AbsException exception) {
                                if (isShowLoading) {
                                    LoadingDialog.getInstance().dismissLoading();
                                }
                                if (loginByTokenListener != null) {
                                    loginByTokenListener.onLoginSuccessInitFailed();
                                }
                            }

                            @Override
                            public void doTask(Object data, Context context) throws AbsException {

                                // Builds the user from the shell context params filled in by the
                                // login, and installs it in UserPrefs and in RuntimeConfig;
                                // RuntimeConfig.init runs before setUser.
                                User user = new User(ShellContextParamsModule.getInstance());
                                UserPrefs.setUser(user);
                                RuntimeConfig.init();
                                RuntimeConfig.setUser(user);

                                // A user with an email gets a saved-login row keyed by id and
                                // email. Any existing row with the same pair is deleted first, so
                                // that pair has one row after the insert.
                                if (!VerifyTools.isEmpty(user.email)) {
                                    LoginPersonTemp lpt = new LoginPersonTemp();
                                    lpt.id = user.id;
                                    lpt.name = user.email;
                                    lpt.profile = user.profileImageUrl;
                                    if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(lpt.name)) {
                                        LoginUserDaoHelper loginUserDaoHelper = new LoginUserDaoHelper();
                                        LoginPersonTemp oldLPT = loginUserDaoHelper
                                                .queryByIdAndName(lpt.id, lpt.name);
                                        if (oldLPT != null) {
                                            loginUserDaoHelper.deleteLogin(lpt.id, lpt.name);
                                        }
                                        loginUserDaoHelper.bulkInsert(lpt);
                                    }
                                }
                            }

                        };
                        TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, context);

                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        // Failure and cancel skip the setup task; they close the dialog and go
                        // straight to the listener.
                        if (isShowLoading) {

                            LoadingDialog.getInstance().dismissLoading();
                        }
                        if (loginByTokenListener != null) {
                            loginByTokenListener.onLoginFailed(msg);
                        }
                    }

                    @Override
                    public void onLoginCancel() {

                        if (isShowLoading) {

                            LoadingDialog.getInstance().dismissLoading();
                        }
                        if (loginByTokenListener != null) {
                            loginByTokenListener.onLoginCancel();
                        }
                    }
                });
    }

    /**
     * Plain substring test for verified=1 anywhere in the string; null gives false.
     */
    public static boolean isVerified(String uriString) {
        if (null == uriString) {
            return false;
        }
        return uriString.contains(SCHEME_KEY_VERIFIED);
    }

    /**
     * Routes like the five-argument overload. When msg is given, a statistics upload for its msgId
     * follows a light app open or an http(s) open, but not a URL sent to parseSchemeUri.
     */
    public static void gotoLightAppOrScheme(Context context, String url, String appId, String name,
                                            String title, RecMessageItem msg) {
        if (VerifyTools.isEmpty(url) || !isSchemeUri(url)) {
            if (VerifyTools.isEmpty(appId)) {
                return;
            }

            LightAppJump.gotoLightApp((Activity) context, appId, name, url);
            if(msg != null){
                LightStatisticsUtil.uploadstatisticsForPubacc(null, msg.msgId);
            }
            return;
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            parseSchemeUri((Activity) context, url, null);
        } else {
            if (!VerifyTools.isEmpty(appId)) {
                LightAppJump.gotoLightApp((Activity) context, appId, name, url);
            } else {
                // 公共号会话里的文章：带上消息与它的公共号会话，文章页记为已读
                Group group = msg == null ? null : Cache.loadGroup(msg.groupId);
                // The group is passed only when the message's cached group is a public account;
                // otherwise the web view gets null for it.
                LightAppJump.gotoNewsWebViewActivity((Activity) context, url, name, title, msg, group != null && group.isPublicAccount() ? group : null);
            }
            if(msg != null){
                LightStatisticsUtil.uploadstatisticsForPubacc(null, msg.msgId);
            }
        }
    }
}
