/*
 * Keeps the app's persistent settings as key-value entries in one named preference store, behind
 * static getter and setter pairs so callers never build keys themselves. Accessors reach storage
 * through getInstance, which creates one SharedPrefsHelper for the store on first use and reuses
 * it, so a value written by a setter is what the matching getter returns later. Many static fields
 * serve only as defaults passed to reads when a key is absent; setters write storage and leave
 * those fields unchanged. Some entries are kept per network by appending the caller's network
 * string to the key, and the watermark switches are packed as bits into one integer.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.util.SharedPrefsHelper;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * All members are static and the class holds no per-object state, so callers use it without
 * creating an instance.
 */
public class AppPrefs {

    /**
     * Name of the single store that getInstance opens; changing it points every accessor at a
     * different store, where all reads would fall back to their defaults.
     */
    private static final String APP_PREFS_NAME = "melvenix_app";
    public static final String CHAT_POPUP_TRACELESS = "chat_popup_traceless";
    public static final String MARK_LIST_SHOW_GUIDE = "mark_list_show_guide";
    public static final String MARK_SHOW_GUIDE_MSG = "mark_show_guide_msgo";
    public static final String MARK_SHOW_GUIDE_TODO = "mark_show_guide_todo";
    /**
     * Null until the first read or write, then created once by getInstance and shared by all
     * accessors.
     */
    private static SharedPrefsHelper mAppPrefs;
    // 是否已有快捷方式
    private static boolean hasShortCut = false;

    // 是否是第一次签到
    private static int isFirstSign = 0;
    private static int isFirst = 0;
    /**
     * Zero defaults for the per-network sign entries below, so a lookup for a network that was
     * never written yields 0.
     */
    private static int is_sign_show_dialog = 0;
    private static int Is_sign_pic_share = 0;
    private static int Is_sign_wifi_share = 0;
    private static int Is_sign_setcheckpoint_dialog = 0;
    // 是否显示地址不可选对话框
    private static int Is_sign_show_releacancedialog = 0;
    // 版本相关
    private static String new_version_url = "";
    private static String new_version_code = "";
    /**
     * Fallback for both getVersion_name and getNewVersion_name, which read different keys but
     * share this default.
     */
    private static String version_name = "0.0.0";
    private static String new_version_desc = "";
    private static boolean has_new_level = false;

    // 评论相关
    private static String comment_url = "";

    // 是否已插入快捷方式相关信息
    private static boolean check_shortCut = false;
    private static boolean delete_oldShortCut = false;
    // 是否是第一次登录
    private static boolean is_login = false;

    private static boolean islock = false;
    /**
     * Unlike the other lock flags this defaults to true, so islockinduration() reports true until
     * false is stored.
     */
    private static boolean islockinduration = true;// 默认在时限内解锁
    private static boolean islockswitchcompany = false;
    // 默认YZJ DOWNLOAD URL
    private static String yzjDownLoadUrl = "http://download.example/public/index.jsp";

    /**
     * In-memory copy of the location mode; it matches storage only right after getLocationMode or
     * setLocationMode runs.
     */
    private static int locationMode = 1;

    /**
     * Updates the in-memory copy and the stored location_mode_sdk entry together.
     */
    public static void setLocationMode(int mode) {
        locationMode = mode;
        getInstance().putIntValue("location_mode_sdk", mode);
    }

    /**
     * Reads storage on every call instead of trusting the cached field, falls back to 1 when
     * nothing is stored, and refreshes locationMode with the result.
     */
    public static int getLocationMode() {
        locationMode = getInstance()
                .getIntValue(
                        "location_mode_sdk",
                        1);
        return locationMode;
    }

    /**
     * Empty insertion-ordered set used as the fallback in getNewfeature when no set is stored
     * under newfeature.
     */
    private static Set<String> newfeature = new LinkedHashSet<String>();

    /**
     * 返回app首选项
     */
    private static SharedPrefsHelper getInstance() {

        // Created on first use only; every later call returns the same helper.
        if (mAppPrefs == null) {
            mAppPrefs = new SharedPrefsHelper(APP_PREFS_NAME);
        }
        return mAppPrefs;
    }

    /**
     * Stores a long under local_contact_uploaded; getUploadedContacts reads it back with 0 as the
     * default, independent of the boolean IsUploadContactsed entry further down.
     */
    public static void setUploadedContacts(long isUploaded) {
        getInstance().putLongValue("local_contact_uploaded", isUploaded);
    }

    public static long getUploadedContacts() {
        return getInstance().getLongValue("local_contact_uploaded", 0);
    }

    public static final String APP_SINGLE_LAYOUT_HEIGHT = "app_single_layout_height";

    public static void setAppSingleLayoutHeight(int height) {
        getInstance().putIntValue(APP_SINGLE_LAYOUT_HEIGHT, height);
    }

    public static int getAppSingleLayoutHeight() {
        // Returns 0 when no height has been stored.
        return getInstance().getIntValue(APP_SINGLE_LAYOUT_HEIGHT, 0);
    }

    /**
     * Values stored by setServerType; in this class only ServerType_Normal is compared against, in
     * isNormalServer and as the getServerType default.
     */
    public static final int ServerType_Normal = 0;
    public static final int ServerType_Dev = 1;
    public static final int ServerType_Test = 2;
    public static final int ServerType_Private = 3;

    /**
     * Strips environment prefixes from a user name while null passes through unchanged;
     * String.replace removes every occurrence anywhere in the name, not only at the start, so
     * "a/dev/b" becomes "a/b".
     */
    public static String getNormalUserName(String userName) {
        if (userName == null) {
            return null;
        } else {
            // The order matters: "kdtest/alice" loses "kdtest/" first and becomes "alice", whereas
            // removing "test/" first would leave "kdalice".
            return userName.replace("kdtest/", "").replace("dev/", "")
                    .replace("test/", "");
        }
    }

    public static final String IS_APP_TASK_NEW = "is_app_task_new";

    public static void setIsAppTaskNew(boolean isNew) {
        getInstance().putBooleanValue(IS_APP_TASK_NEW, isNew);
    }

    /**
     * Defaults to true, so the item reads as new until false is stored; the file, sport channel
     * and radar flags below follow the same pattern.
     */
    public static boolean getIsAppTaskNew() {
        return getInstance().getBooleanValue(IS_APP_TASK_NEW, true);
    }

    public static String getSchemeTokenAndSecret() {
        // Uses the one-argument getStringValue, so a missing key yields whatever default
        // SharedPrefsHelper supplies.
        return getInstance().getStringValue("scheme_token_secret");
    }

    public static void setSchemeTokenAndSecret(String user_token) {
        getInstance().putStringValue("scheme_token_secret", user_token);
    }

    public static final String IS_APP_FILE_NEW = "is_app_file_new";

    public static void setIsAppFileNew(boolean isNew) {
        getInstance().putBooleanValue(IS_APP_FILE_NEW, isNew);
    }

    public static boolean getIsAppFileNew() {
        return getInstance().getBooleanValue(IS_APP_FILE_NEW, true);
    }

    public static final String IS_DISCOVER_SPORT_CHANNEL_NEW = "is_discover_sport_channel_new";

    public static void setIsDiscoverSportChannelNew(boolean isNew) {
        getInstance().putBooleanValue(IS_DISCOVER_SPORT_CHANNEL_NEW, isNew);
    }

    public static boolean getIsDiscoverSportChannelNew() {
        return getInstance().getBooleanValue(IS_DISCOVER_SPORT_CHANNEL_NEW,
                true);
    }

    public static final String IS_DISCOVER_SMART_RADAR_NEW = "is_discover_smart_radar_new";

    public static void setIsDiscoverSmartRadarNew(boolean isNew) {
        getInstance().putBooleanValue(IS_DISCOVER_SMART_RADAR_NEW, isNew);
    }

    public static boolean getIsDiscoverSmartRadarNew() {
        return getInstance().getBooleanValue(IS_DISCOVER_SMART_RADAR_NEW, true);
    }

    // newfeature
    public static Set<String> getNewfeature() {
        // Returns the stored string set, or the newfeature field when the key is absent.
        return getInstance().getStringSet("newfeature", newfeature);
    }

    public static void setNewfeature(String newfeature) {
        getInstance().putStringValue("newfeature", newfeature);
    }

    // 快捷方式
    public static boolean hasShortCut() {
        // Falls back to the hasShortCut field, false, when nothing is stored.
        return getInstance().getBooleanValue("hasShortCut", hasShortCut);
    }

    public static void setHasShortCut(boolean flag) {
        getInstance().putBooleanValue("hasShortCut", flag);

    }

    public static boolean getUpdateTo30() {//升级到3.0 是否更新用户数据
        // Defaults to false until updated30 runs.
        return getInstance().getBooleanValue("update_to_30", false);
    }

    /**
     * One-way marker: no method here writes update_to_30 back to false, so after this call
     * getUpdateTo30 stays true.
     */
    public static void updated30() {
        getInstance().putBooleanValue("update_to_30", true);
    }

    public static boolean getIfUpTo30Success() {//升级到3.0 是否更新用户数据的状态
        // The IfUpTo30Failed key holds true for success and false for failure; the default true
        // reports success before any outcome is recorded.
        return getInstance().getBooleanValue("IfUpTo30Failed", true);
    }

    public static void setIfUpTo30Failed() {      //   false  更新用户数据失败
        // Writes false only when the stored flag is still true; if it is already false the store
        // is left alone, giving the same end state either way.
        if (getInstance().getBooleanValue("IfUpTo30Failed", true)) {

            getInstance().putBooleanValue("IfUpTo30Failed", false);
        }
    }

    public static void setIfUpTo30Success() {      //   true  更新用户数据成功
        getInstance().putBooleanValue("IfUpTo30Failed", true);
    }

    public static int getIsFirstSign() {
        // Falls back to the isFirstSign field, 0, when nothing is stored; getIsFirst below does
        // the same with isFirst.
        return getInstance().getIntValue("isFirstSign", isFirstSign);
    }

    public static void setIsFirstSign(int isFirstSign) {
        getInstance().putIntValue("isFirstSign", isFirstSign);
    }

    public static int getIsFirst() {
        return getInstance().getIntValue("isFirst", isFirst);
    }

    public static void setIsFirst(int isFirst) {
        getInstance().putIntValue("isFirst", isFirst);
    }

    public static int getIs_sign_show_dialog(String network) {
        // The key is "is_sign_show_dialog_" followed by the network string, so network "A" reads
        // is_sign_show_dialog_A; a null network is appended as the text "null" by string
        // concatenation.
        return getInstance().getIntValue("is_sign_show_dialog_" + network,
                is_sign_show_dialog);
    }

    // Is_sign_show_releacancedialog
    public static void setIs_sign_show_releavancedialog(String network,
                                                        int Is_sign_show_releacancedialog) {
        // The key has no separator before the network, and getIs_sign_show_releacancedialog builds
        // the same string, so the key text in both methods must stay identical even though their
        // method names are spelled differently.
        getInstance().putIntValue("Is_sign_show_releacancedialog" + network,
                Is_sign_show_releacancedialog);
    }

    public static void setIs_sign_show_dialog(String network,
                                              int is_sign_show_dialog) {
        getInstance().putIntValue("is_sign_show_dialog_" + network,
                is_sign_show_dialog);
    }

    public static String getNew_version_url() {
        // Returns the field default, an empty string, when no URL has been stored.
        return getInstance().getStringValue("new_version_url", new_version_url);
    }

    public static void setNew_version_code(String new_version_code) {
        getInstance().putStringValue("new_version_code", new_version_code);
    }

    public static String getNew_version_code() {
        return getInstance().getStringValue("new_version_code",
                new_version_code);
    }

    public static String getNewVersion_name() {
        // Reads new_version_name, a different key from version_name used by getVersion_name,
        // though both fall back to "0.0.0".
        return getInstance().getStringValue("new_version_name", version_name);
    }

    public static void setNewVersion_name(String version_name) {
        getInstance().putStringValue("new_version_name", version_name);
    }

    public static String getVersion_name() {
        return getInstance().getStringValue("version_name", version_name);
    }

    public static void setVersion_name(String version_name) {
        getInstance().putStringValue("version_name", version_name);
    }

    public static void setNew_version_desc(String new_version_desc) {
        getInstance().putStringValue("new_version_desc", new_version_desc);
    }

    public static String getNew_version_desc() {
        return getInstance().getStringValue("new_version_desc",
                new_version_desc);
    }

    // has_new_level
    public static void setHas_new_level(boolean has_new_level) {
        getInstance().putBooleanValue("has_new_level", has_new_level);
    }

    public static boolean getHas_new_level() {
        // Falls back to the has_new_level field, false.
        return getInstance().getBooleanValue("has_new_level", has_new_level);
    }

    // 评论
    public static void setComment_url(String comment_url) {
        getInstance().putStringValue("comment_url", comment_url);
    }

    public static String getComment_url() {
        return getInstance().getStringValue("comment_url", comment_url);
    }

    public static void setNew_version_url(String new_version_url) {
        getInstance().putStringValue("new_version_url", new_version_url);
    }

    public static boolean isCheck_shortCut() {
        // Key isCheck_shortCut, with the check_shortCut field, false, as default;
        // isDelete_oldShortCut below follows the same pattern.
        return getInstance().getBooleanValue("isCheck_shortCut", check_shortCut);
    }

    public static void setCheck_shortCut(boolean check_shortCut) {
        getInstance().putBooleanValue("isCheck_shortCut", check_shortCut);
    }

    public static boolean isDelete_oldShortCut() {
        return getInstance().getBooleanValue("isDelete_oldShortCut",
                delete_oldShortCut);
    }

    public static void setDelete_oldShortCut(boolean delete_oldShortCut) {
        getInstance().putBooleanValue("isDelete_oldShortCut",
                delete_oldShortCut);
    }

    // 是否显示地址不可选对话框,返回0表示未显示过
    public static int getIs_sign_show_releacancedialog(String network) {
        // Same unseparated key as the setter; a network never written returns the field default 0.
        return getInstance().getIntValue(
                "Is_sign_show_releacancedialog" + network,
                Is_sign_show_releacancedialog);
    }

    public static boolean isIs_login() {
        // Falls back to the is_login field, false, when nothing is stored.
        return getInstance().getBooleanValue("is_login", is_login);
    }

    public static void setIs_login(boolean flag) {
        getInstance().putBooleanValue("is_login", flag);

    }

    public static boolean islock() {
        return getInstance().getBooleanValue("islock", islock);
    }

    public static void setIslock(boolean islock) {
        getInstance().putBooleanValue("islock", islock);

    }

    /**
     * 锁屏后是否切换到关联应用
     */
    public static boolean isSwitchcompany() {
        // Reads with a literal false default rather than a field.
        return getInstance().getBooleanValue("isSwitchcompany", false);
    }

    public static void setisSwitchcompany(boolean isSwitchcompany) {
        getInstance().putBooleanValue("isSwitchcompany", isSwitchcompany);
    }

    public static boolean islockinduration() {
        return getInstance().getBooleanValue("islockinduration", islockinduration);
    }

    public static void setIslockinduration(boolean islockinduration) {
        getInstance().putBooleanValue("islockinduration", islockinduration);
    }

    public static long getLockDuration() {
        // Uses the one-argument getLongValue, so a missing duration yields the helper's own
        // default.
        return getInstance().getLongValue("lockduration");
    }

    public static void setLockDuration(long lockduration) {
        getInstance().putLongValue("lockduration", lockduration);
    }

    public static void setMsgUnreadCount(long unread_count) {
        getInstance().putLongValue("msg_unreadcount", unread_count);
    }

    // 是否显示请选择考勤点的对话框
    public static int getIs_sign_setcheckpoint_dialog(String network) {
        // Per-network key with no separator; a network never written returns 0 from the field
        // default.
        return getInstance().getIntValue(
                "Is_sign_setcheckpoint_dialog" + network,
                Is_sign_setcheckpoint_dialog);
    }

    public static void setIs_sign_setcheckpoint_dialog(String network, int Is_sign_setcheckpoint_dialog) {
        getInstance().putIntValue("Is_sign_setcheckpoint_dialog" + network, Is_sign_setcheckpoint_dialog);
    }

    public static long getMsgUnreadCount() {
        // Returns 0 when no unread count has been stored.
        return getInstance().getLongValue("msg_unreadcount", 0);
    }

    public static String getUserToken() {
        // One-argument read, so a missing token yields the helper's default.
        return getInstance().getStringValue("user_token");
    }

    public static void setUserToken(String user_token) {
        getInstance().putStringValue("user_token", user_token);
    }

    public static final String IS_DRAWER_SETTING_NEW = "is_drawercontent_unlock_new";

    /**
     * Stored under is_drawercontent_unlock_new, not a key matching the method name; defaults to
     * true.
     */
    public static boolean getIsDrawerSettingNew() {
        return getInstance().getBooleanValue(IS_DRAWER_SETTING_NEW, true);
    }

    public static void setIsDrawerSettingNew(boolean isNew) {
        getInstance().putBooleanValue(IS_DRAWER_SETTING_NEW, isNew);
    }

    public static final String IS_FeatureFragmentSETTING_UNLOCK_NEW = "is_setting_unlock_new";

    public static boolean getIsFeatureFragmentSettingNew() {
        // Defaults to true under the is_setting_unlock_new key.
        return getInstance().getBooleanValue(IS_FeatureFragmentSETTING_UNLOCK_NEW, true);
    }

    public static void setIsFeatureFragmentSettingNew(boolean isNew) {
        getInstance().putBooleanValue(IS_FeatureFragmentSETTING_UNLOCK_NEW, isNew);
    }

    // 是否需要显示公有云文件分享提示
    public static boolean getIsNeedShowPublicShareTips() {
        // Each tip flag defaults to true, so the tip shows until its setter stores false; the
        // my-file, preview, personal share, collect-user and collection-success tips below work
        // the same way.
        return getInstance().getBooleanValue("IsNeedShowPublicShareTips", true);
    }

    public static void setIsNeedShowPublicShareTips(boolean isNeed) {
        getInstance().putBooleanValue("IsNeedShowPublicShareTips", isNeed);
    }

    // 是否显示我的文件提示
    public static boolean getIsNeedShowMyFileTips() {
        return getInstance().getBooleanValue("IsNeedShowMyFileTips", true);
    }

    public static void setIsNeedShowMyFileTips(boolean isNeed) {
        getInstance().putBooleanValue("IsNeedShowMyFileTips", isNeed);
    }

    // 是否显示文件预览提示
    public static boolean getIsNeedShowFilePreviewTips() {
        return getInstance().getBooleanValue("IsNeedShowFilePreviewTips", true);
    }

    public static void setIsNeedShowFilePreviewTips(boolean isNeed) {
        getInstance().putBooleanValue("IsNeedShowFilePreviewTips", isNeed);
    }

    // 是否显示个人云文件分享提示
    public static boolean getIsNeedShowPersonShareTips() {
        return getInstance().getBooleanValue("IsNeedShowPersonShareTips", true);
    }

    public static void setIsNeedShowPersonShareTips(boolean isNeed) {
        getInstance().putBooleanValue("IsNeedShowPersonShareTips", isNeed);
    }

    // 是否显示收藏联系人提示
    public static boolean isNeedShowCollectUserTips() {
        return getInstance()
                .getBooleanValue("IsNeedShowCollectUserTips", true);
    }

    public static void setisNeedShowCollectUserTips(boolean isNeed) {
        getInstance().putBooleanValue("IsNeedShowCollectUserTips", isNeed);
    }

    // 是否我的文件收藏成功提示
    public static boolean getIsShowMyFielCollectionSuccessDiaolog() {
        return getInstance()
                .getBooleanValue("IsShowMyFielCollectionSuccessTips", true);
    }

    public static void setIsShowMyFielCollectionSuccessDialog(boolean isNeed) {
        getInstance().putBooleanValue("IsShowMyFielCollectionSuccessTips",
                isNeed);
    }

    // 是否已收藏提示
    public static boolean getIsMyFileSaved() {
        // Unlike the tip flags this defaults to false, meaning not saved until set.
        return getInstance().getBooleanValue("IsMyFileSaved", false);
    }

    public static void setIsMyFileSaved(boolean isSaved) {
        getInstance().putBooleanValue("IsMyFileSaved", isSaved);
    }

    // 邀请同事分享微信
    public static boolean getIsColleagesWX() {
        // The WX sharing flags default to false until their setters store true.
        return getInstance().getBooleanValue("IsColleagesWX", false);
    }

    public static void setIsColleagesWX(boolean IsColleagesWX) {
        getInstance().putBooleanValue("IsColleagesWX", IsColleagesWX);
    }

    // 邀请链接分享
    public static boolean getIsLinkInvitesWX() {

        return getInstance().getBooleanValue("IsLinkInvitesWX", false);
    }

    public static void setIsLinkInvitesWX(boolean IsLinkInvitesWX) {
        getInstance().putBooleanValue("IsLinkInvitesWX", IsLinkInvitesWX);
    }

    public static boolean getIsFaceInvitesWX() {
        return getInstance().getBooleanValue("IsFaceInvitesWX", false);
    }

    public static boolean getIsSignRightBtnNew() {
        // Defaults to true when IsSignRightBtnNew has never been stored.
        return getInstance().getBooleanValue("IsSignRightBtnNew", true);
    }

    public static void setIsFaceInvitesWX(boolean IsFaceInvitesWX) {
        getInstance().putBooleanValue("IsFaceInvitesWX", IsFaceInvitesWX);
    }

    public static int getEmojiVersion() {
        // Returns 0 when no emoji version has been stored.
        return getInstance().getIntValue("Emoji_Version", 0);
    }

    public static void setEmojiVersion(int emojiVersion) {
        getInstance().putIntValue("Emoji_Version", emojiVersion);
    }

    // 服务器类型设置
    public static void setServerType(int type) {
        getInstance().putIntValue("ServerType", type);
    }

    public static int getServerType() {
        // Defaults to ServerType_Normal, 0, before any type is stored.
        return getInstance().getIntValue("ServerType", ServerType_Normal);
    }

    // 私有云服务器信息存储
    public static void setPrivateServerInfos(String melvenixIP,
                                             String melvenixXmppHost, boolean isHttps, int melvenixPort,
                                             String MCloudEndPoint, String OpenEndPoint) {
        // Writes six separate entries one after another; the getters below default to an empty
        // string, false for HTTPS, and -1 for the port.
        getInstance().putStringValue("PrivateServerInfos_melvenixIP", melvenixIP);
        getInstance().putStringValue("PrivateServerInfos_melvenixXmppHost",
                melvenixXmppHost);
        getInstance().putBooleanValue("PrivateServerInfos_melvenixIsHttps",
                isHttps);
        getInstance().putIntValue("PrivateServerInfos_melvenixPort", melvenixPort);
        getInstance().putStringValue("PrivateServerInfos_MCloudEndPoint",
                MCloudEndPoint);
        getInstance().putStringValue("PrivateServerInfos_OpenEndPoint",
                OpenEndPoint);
    }

    public static String getPrivateServerInfosMelvenixIP() {
        return getInstance().getStringValue("PrivateServerInfos_melvenixIP", "");
    }

    public static String getPrivateServerInfosMelvenixXmppHost() {
        return getInstance().getStringValue(
                "PrivateServerInfos_melvenixXmppHost", "");
    }

    public static boolean getPrivateServerInfosMelvenixIsHttps() {
        return getInstance().getBooleanValue(
                "PrivateServerInfos_melvenixIsHttps", false);
    }

    public static int getPrivateServerInfosMelvenixPort() {
        // -1 is returned when no port was stored, a value outside the valid TCP port range of 0 to
        // 65535.
        return getInstance().getIntValue("PrivateServerInfos_melvenixPort", -1);
    }

    public static String getPrivateServerInfosMCloudEndPoint() {
        return getInstance().getStringValue("PrivateServerInfos_MCloudEndPoint",
                "");
    }

    public static String getPrivateServerInfosOpenEndPoint() {
        return getInstance().getStringValue("PrivateServerInfos_OpenEndPoint",
                "");
    }

    // 是否已显示已阅过
    public static boolean getIsShowMsgTodoTips() {
        // Defaults to true until false is stored.
        return getInstance().getBooleanValue("IsShowMsgTodoTips", true);
    }

    public static void setIsShowMsgTodoTips(boolean isNeed) {
        getInstance().putBooleanValue("IsShowMsgTodoTips", isNeed);
    }

    public static boolean getIsUploadContactsed() {
        // Defaults to false until true is stored.
        return getInstance().getBooleanValue("IsUploadContactsed", false);
    }

    public static void setIsUploadContactsed(boolean IsUploadContactsed) {
        getInstance().putBooleanValue("IsUploadContactsed", IsUploadContactsed);
    }

    //控制已经过期的accessToken跳转登录的弹框
    public static boolean getHasClearUpdateUserInfos() {
        return getInstance().getBooleanValue("HasClearUpdateUserInfos", false);
    }

    public static void setHasClearUpdateUserInfos() {
        // One-way: only ever writes true, so getHasClearUpdateUserInfos stays true once this runs.
        getInstance().putBooleanValue("HasClearUpdateUserInfos", true);
    }

    public static void setBosstalkshow(boolean bosstalkshow) {
        getInstance().putBooleanValue("bosstalkshow", bosstalkshow);
    }

    public static boolean getBosstalkshow() {
        return getInstance().getBooleanValue("bosstalkshow", false);
    }

    public static void setBosstalkname(String boostalkName) {
        getInstance().putStringValue("bosstalkName", boostalkName);
    }

    public static String getBosstalkname() {
        // Falls back to a fixed Chinese label when no name is stored.
        return getInstance().getStringValue("bosstalkName", "老板开讲");
    }

    public static void setInputMethodTextOrVoice(int f) {
        getInstance().putIntValue("inputMethodTextOrVoice", f);
    }

    public static int getInputMethodTextOrVoice() {
        // One-argument read, so a missing key yields the helper's default int.
        return getInstance().getIntValue("inputMethodTextOrVoice");
    }

    // 是否发送签到图片
    public static int getIs_sign_pic_share(String network) {
        // Per-network key with no separator; a network never written returns 0.
        return getInstance().getIntValue("Is_sign_pic_share" + network,
                Is_sign_pic_share);
    }

    public static void setIs_sign_pic_share(String network,
                                            int Is_sign_pic_share) {
        getInstance().putIntValue("Is_sign_pic_share" + network,
                Is_sign_pic_share);
    }
    //是否使用wifi签到
    public static int getIs_sign_wifi_share(String network){
        // Per-network key with no separator; a network never written returns 0.
        return getInstance().getIntValue("Is_sign_wifi_share"+network, Is_sign_wifi_share);
    }

    public static void setIs_sign_wifi_share(String network,int Is_sign_wifi_share){
        getInstance().putIntValue("Is_sign_wifi_share"+network,Is_sign_wifi_share);
    }

    public static String getYzjDownloadUrl() {
        // Falls back to the yzjDownLoadUrl field when nothing is stored.
        return getInstance().getStringValue("YzjDownloadUrl", yzjDownLoadUrl);
    }

    public static void setYzjDownloadUrl(String YzjDownloadUrl) {
        getInstance().putStringValue("YzjDownloadUrl", YzjDownloadUrl);
    }

    public static boolean getIsFirstWorkRemind() {
        // Defaults to true until false is stored; the two point flags below do the same.
        return getInstance().getBooleanValue("IsFirstWorkRemind", true);
    }

    public static void setIsFirstWorkRemind(boolean IsFirstWorkRemind) {
        getInstance().putBooleanValue("IsFirstWorkRemind", IsFirstWorkRemind);
    }

    public static void setIsPointManagmentNew(boolean IsNew) {
        getInstance().putBooleanValue("IsPointManagmentNew", IsNew);
    }

    public static boolean getIsPointManagmentNew() {
        return getInstance().getBooleanValue("IsPointManagmentNew", true);
    }

    public static void setIsPointWifiAutoNew(boolean IsNew) {
        getInstance().putBooleanValue("IsPointWifiAutoNew", IsNew);
    }

    public static boolean getIsPointWifiAutoNew() {
        return getInstance().getBooleanValue("IsPointWifiAutoNew", true);
    }

    // 是否已插入考勤快捷方式.
    public static boolean isAdded_sign_shortCut() {
        // Defaults to false until true is stored.
        return getInstance().getBooleanValue("is_added_sign_shortCut", false);
    }

    public static void setAdded_sign_shortCut(boolean check_shortCut) {
        getInstance().putBooleanValue("is_added_sign_shortCut", check_shortCut);
    }

    /**
     * 实现在网络无缝切换过程中的线程控制
     * @param isNetworkOrgTreeInfo
     */
    public static void setIsNetworkOrgTreeInfo(boolean isNetworkOrgTreeInfo) {
        getInstance().putBooleanValue("isNetworkOrgTreeInfo", isNetworkOrgTreeInfo);
    }
    public static boolean getIsNetworkOrgTreeInfo() {
        return true;
    }

    /**
     * 是否打开了手势密码
     *
     * @param isopenGesturePassword
     */
    public static void setIsopenGesturePassword(boolean isopenGesturePassword) {
        getInstance().putBooleanValue("isopenGesturePassword", isopenGesturePassword);
    }

    public static boolean getIsopenGesturePassword() {
        // Defaults to false, so the gesture password counts as off until enabled.
        return getInstance().getBooleanValue("isopenGesturePassword", false);
    }

    /**
     * 是否需要暂时使用这种方式去返回服务器加过滤日志的数据
     *
     * @param useTempWayToReturnData
     */
    public static void setTempWayToReturnData(boolean useTempWayToReturnData) {
        getInstance().putBooleanValue("useTempWayToReturnData", useTempWayToReturnData);
    }

    public static boolean getTempWayToReturnData() {
        // Defaults to true when nothing is stored.
        return getInstance().getBooleanValue("useTempWayToReturnData", true);
    }

    /**
     * Prefixed names are never normal, whatever the stored server type: "dev/bob" gives false,
     * while "bob" or a null name gives true only when getServerType() returns ServerType_Normal.
     */
    public static final boolean isNormalServer(String userName) {
        boolean isNormal = false;
        if (userName == null) {
            isNormal = (getServerType() == ServerType_Normal);
        } else {
            // "kdtest/" needs its own check because it does not start with "test/".
            if (userName.startsWith("dev/") || userName.startsWith("test/")
                    || userName.startsWith("kdtest/")) {
                isNormal = false;
            } else {
                isNormal = (getServerType() == ServerType_Normal);
            }
        }
        return isNormal;
    }

    public static void setWaterMarkVisibal(String waterMarkVisibal) {
        // Parses the argument as a binary string, so "101" is stored as 5; a non-binary or null
        // argument makes Integer.parseInt throw NumberFormatException and nothing is stored.
        getInstance().putIntValue("waterMarkVisibal", Integer.parseInt(waterMarkVisibal, 2));
    }

    public static void setFileUploadMaxSize(int fileUploadMaxSize) {
        getInstance().putIntValue("fileUploadMaxSize", fileUploadMaxSize);
    }

    public static int getFileUploadMaxSize() {
        // Returns 20 when no limit has been stored.
        return getInstance().getIntValue("fileUploadMaxSize", 20);
    }
    // 按位与动态运算水印显示参数
    static int chatWaterMarkVis = Integer.parseInt("100", 2);
    static int navOrgWaterMarkVis = Integer.parseInt("010", 2);
    static int webViewWaterMarkVis = Integer.parseInt("001", 2);

    public static boolean getChatWaterMarkVis() {
        // Reads the packed value and tests the chat bit; a stored 5 (binary 101) gives 5 & 4 = 4,
        // so true, while the nav org getter gets 5 & 2 = 0, so false.
        int watermark = getInstance().getIntValue("waterMarkVisibal");
        return (watermark & chatWaterMarkVis) == chatWaterMarkVis ? true : false;
    }

    public static boolean getNavOrgWaterMarkVis() {
        int watermark = getInstance().getIntValue("waterMarkVisibal");
        // Tests bit 2 of the packed watermark value.
        return (watermark & navOrgWaterMarkVis) == navOrgWaterMarkVis ? true : false;
    }

    public static boolean getWebViewWaterMarkVis() {
        int watermark = getInstance().getIntValue("waterMarkVisibal");
        // Tests bit 1; a stored 5 gives 5 & 1 = 1, so true.
        return (watermark & webViewWaterMarkVis) == webViewWaterMarkVis ? true : false;
    }

    public static void setTodoFilter(String todoFilter) {
        getInstance().putStringValue("todoFilter", todoFilter);
    }

    public static String getTodoFilterName() {
        // Returns an empty string when no filter has been stored.
        return getInstance().getStringValue("todoFilter", "");
    }

    public static String getSystemCalendarPkgName() {
        return getInstance().getStringValue("SystemCalendarPkgName", "");
    }

    /**
     * 系统日历添加日程时，包名
     */
    public static void setSystemCalendarPkgName(String pkgName) {
        getInstance().putStringValue("SystemCalendarPkgName", pkgName);
    }


    public static String getSystemCalendarCreateClassName() {
        return getInstance().getStringValue("SystemCalendarCreateClassName", "");
    }

    /**
     * 系统日历添加日程时，调用的activity类的名称
     */
    public static void setSystemCalendarCreateClassName(String pkgName) {
        getInstance().putStringValue("SystemCalendarCreateClassName", pkgName);
    }

    /**
     * 是否是新功能
     *
     * @param featureName
     * @return
     */
    public static boolean isNewFeature(String featureName) {
        // The caller's feature name is used directly as the key in the same store as every other
        // entry, so a name equal to an existing key such as "islock" would share that entry; an
        // unused feature reads as true.
        return getInstance().getBooleanValue(featureName, true);

    }

    /**
     * 新功能已使用
     *
     * @param featureName
     */
    public static void useNewFeature(String featureName) {
        // Marks the feature as used by storing false, after which isNewFeature returns false for
        // that name.
        getInstance().putBooleanValue(featureName, false);
    }

    // 服务器使用的webSocket类型
    public static void setWebSocketMode(int mode) {
        getInstance().putIntValue("WebSocketMode", mode);
    }

    public static int getWebSocketMode() {
        // Returns 0 when no mode has been stored.
        return getInstance().getIntValue("WebSocketMode", 0);
    }
    /**
     * 设置agora host模式下点击0用户提示
     */
    public static void setAgoraHostTip(int value) {
        getInstance().putIntValue("agora_host_tip_num", value);

    }

    public static int getAgoraHostTip() {
        // Returns 0 when no host tip value has been stored.
        return getInstance().getIntValue("agora_host_tip_num", 0);

    }
    public static void setShowAgoraHost(boolean value) {
        getInstance().putBooleanValue("agora_host_tip_show", value);

    }

    public static boolean getShowAgoraHost() {
        // Defaults to false until true is stored.
        return getInstance().getBooleanValue("agora_host_tip_show", false);

    }
}
