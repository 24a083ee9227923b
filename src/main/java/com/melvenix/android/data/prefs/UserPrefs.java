/*
 * Persists account settings, session credentials and counters as key–value pairs in one named
 * preference store, reached through a lazily created SharedPrefsHelper. Nearly every method is a
 * static getter/setter pair over a single key, and the getter supplies the default used when
 * nothing is stored. Some keys are scoped. WiFi sign and group-exit values prefix the key with
 * Me.get().id. Notification, icon and InterpetMode values prefix it with the stored user_uid. The
 * WiFi-sign switch prefixes it with RuntimeConfig.getNetwork(). Switching account or network
 * therefore changes which slot is read. setTokenAndNetworkId, which clear also calls, pushes the
 * network into RuntimeConfig and HttpManager as well as the store.
 */
package com.melvenix.android.data.prefs;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.push.PushStatus;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.SharedPrefsHelper;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;

/**
 * User相关的配置项
 */
public class UserPrefs {
    /**
     * Returned unchanged by isDefaultAutoLoadNew and never written to the store, so editing this
     * constant changes the answer for every caller at once.
     */
    private static final boolean DEFAULT_AUTO_LOAD_NEW = false;
    private static final boolean DEFAULT_AUTO_LOAD_MORE = false;

    /**
     * Name of the single store that every key in this class lives in; changing it points every
     * getter at a different store, so values saved under the old name are no longer read.
     */
    private static final String USER_PREFS_NAME = "melvenix_user";
    /**
     * Fallback for getCurrentTimeline: the enum constant's name string, so a stored timeline is
     * compared in the same StatusCategory name form.
     */
    private static final String DEFAULT_TIMELINE = StatusCategory.publicTimeline
            .name();
    /**
     * Shared by every accessor; stays null until the first getInstance call creates it.
     */
    private static SharedPrefsHelper mUserPrefs;

    /**
     * Creates the helper on first use and returns that same instance on every later call, so all
     * methods read and write one store.
     */
    private static SharedPrefsHelper getInstance() {
        if (mUserPrefs == null) {
            mUserPrefs = new SharedPrefsHelper(USER_PREFS_NAME);
        }
        return mUserPrefs;
   
    }

    // ///////////////////
    // User
	// ///////////////////
	public static void setUser(User user) {
		// Writes all profile fields in one editor chain with a single commit. The key names must
		// match those read back in getUser. The keys "department", "partnerType" and "user_uid"
		// are also used by setDepartment, setPartnerType and getWbUserId, so this call overwrites
		// those values too.
		getInstance().getEditor()
				.putString("screen_name", user.getScreenName())
				.putString("companyName", user.getCompanyName())
				.putString("domainName", user.getUserDomain())
				.putBoolean("publicUser", user.getPublicUser())
				.putString("user_uid", user.getId())
				.putString("profile_image_url", user.profileImageUrl)
				.putString("email", user.email)
				.putString("department", user.department)
                .putString("networkType", user.getDefaultNetworkType())
                .putInt("partnerType", user.partnerType).commit();
	}

    public static void setNetwork(String network) {
        // Shares the "network" key with setTokenAndNetworkId, so whichever runs last wins. Unlike
        // that method, it does not update RuntimeConfig or HttpManager.
        getInstance().getEditor().putString("network", network).commit();
    }

    public static String getNetwork() {
        // Returns an empty string when no network has been stored yet.
        return getInstance().getStringValue("network", "");
    }

	public static User getUser() {
		// Builds a new User on every call from the keys setUser writes. Changes to the returned
		// object are not saved until it is passed back to setUser.
		User user = new User();
		user.screenName = getInstance().getStringValue("screen_name");
		user.companyName = getInstance().getStringValue("companyName");
		user.userDomain = getInstance().getStringValue("domainName");
	    user.email = getInstance().getStringValue("email");
	    user.department = getInstance().getStringValue("department");
		user.setPublicUser(getInstance().getBooleanValue("publicUser"));
		user.id = getInstance().getStringValue("user_uid");
		user.profileImageUrl = getInstance().getStringValue("profile_image_url");
        user.setDefaultNetworkType(getInstance().getStringValue("networkType"));
        // The fallback here is 0, while getPartnerType reads the same key with a fallback of 1. An
        // account with nothing stored therefore reports different values through the two paths.
        user.partnerType = getInstance().getIntValue("partnerType", 0);
		return user;
	}
	 
    /**
     * Resets session and profile state to fixed values. setUser(new User()) overwrites the profile
     * keys with whatever a blank User holds. setTokenAndNetworkId("", "", "") then blanks the
     * token, both network keys and RuntimeConfig, and hands HttpManager just "/". Flags get fixed
     * values; for example, the avatar prompt goes back to true. Keys prefixed with a user id or
     * network, the bind_* values, isAdmin and the ms_ keys are not touched here.
     */
    public static void clear() {
        setUser(new User());
        setToken("", "");
        setAccount("");
        setUserAccount("");
        setNetwork("");
        setTokenAndNetworkId("", "", "");
        setFriend_count(0);
        setFavourite_count(0);
        setFollow_count(0);
        setStatus_count(0);
        setDepartment("");
        setTopic_count(0);
        setIfHasSetPwd(false);
        setLoginMelveNixSuccess(false);
        setIfNeedShowTopSetAvatar(true);
        setIfShowBindEmail(false);
        // Passes null, whereas the other string resets in this method pass an empty string.
        setPublicAccoutLastUpdateTime(null);
    }

    public static void setToken(String token, String tokenSecret) {
        getInstance().getEditor().putString("token", token)
                .putString("tokenSecret", tokenSecret).commit();
    }

    public static void setTokenAndNetworkId(String oauth_token,
                                            String oauth_token_secret, final String wbNetworkId) {
        // Writes the id under both "networkId" and "network", so getNetworkId and getNetwork agree
        // after this call.
        getInstance().getEditor().putString("token", oauth_token)
                .putString("tokenSecret", oauth_token_secret)
                .putString("networkId", wbNetworkId)
                .putString("network", wbNetworkId)
                .commit();

        // After persisting, updates the in-memory runtime network and the HTTP manager's path. For
        // example, id "abc" gives HttpManager "/abc". Any key built from
        // RuntimeConfig.getNetwork(), such as the WiFi-sign switch, then resolves against the new
        // network.
        RuntimeConfig.setNetwork(wbNetworkId);
        HttpManager.getInstance().setNetWork("/" + wbNetworkId);

    }

    public static void setIfShowBindEmail(boolean isShowed) {
        getInstance().getEditor().putBoolean("IfShowBindEmail", isShowed)
                .commit();
    }

    public static boolean getIfShowBindEmail() {
        return getInstance().getBooleanValue("IfShowBindEmail");
    }

    public static void enableStetho(boolean enable) {
        getInstance().getEditor().putBoolean("enableStetho", enable).commit();
    }

    public static boolean isEnableStetho() {
        // Reads false when the flag has never been written.
        return getInstance().getBooleanValue("enableStetho", false);
    }

    public static void setBindPhoneAndEmail(String phone, String email) {
        getInstance().getEditor().putString("bind_phone", phone)
                .putString("bind_email", email).commit();
    }

    public static void setBindPhone(String phone) {
        getInstance().getEditor().putString("bind_phone", phone).commit();
    }

    public static void setBindEmail(String email) {
        getInstance().getEditor().putString("bind_email", email).commit();
    }

    public static void setBindDepartment(String department) {
        getInstance().getEditor().putString("bind_department", department)
                .commit();
    }

    /**
     * Reads the same "user_uid" key that setUser writes, defaulting to "". The result prefixes the
     * push-dialog, message, icon and InterpetMode keys below, so those settings follow whichever
     * user was last stored.
     */
    public static String getWbUserId() {
        return getInstance().getStringValue("user_uid", "");
    }

    public static String getBindPhone() {
        // Passes "" as the default, unlike getBindEmail and getBindDepartment, which take the
        // helper's own fallback for a missing key.
        return getInstance().getStringValue("bind_phone", "");
    }

    public static String getBindEmail() {
        return getInstance().getStringValue("bind_email");
    }

    public static String getBindDepartment() {
        return getInstance().getStringValue("bind_department");
    }

    public static String getNetworkId() {
        // Set only by setTokenAndNetworkId, not by setNetwork, so the two getters can differ after
        // a plain setNetwork call.
        return getInstance().getStringValue("networkId");
    }



    public static String getToken() {
        return getInstance().getStringValue("token");
    }

    public static String getTokenSecret() {
        return getInstance().getStringValue("tokenSecret");
    }

    public static boolean isLoginMelveNixSuccess() {
        // Defaults to false; clear() writes false explicitly.
        return getInstance().getBooleanValue("isLoginMelveNixSuccess", false);
    }

    public static void setLoginMelveNixSuccess(boolean isLoginSuc) {
        getInstance().putBooleanValue("isLoginMelveNixSuccess", isLoginSuc);
    }

    public static void setAccount(String account) {
        getInstance().putStringValue("account", account);
    }

    public static String getAccount() {
        return getInstance().getStringValue("account");
    }

    // ///////////////////
    // 当前的timeline
    // 参阅： StatusCategory
    // ///////////////////
    public static String getCurrentTimeline() {
        // Falls back to the publicTimeline name when no timeline has been chosen.
        return getInstance()
                .getStringValue("current_timeline", DEFAULT_TIMELINE);
    }

    public static void setCurrentTimeline(String curtimeline) {
        getInstance().putStringValue("current_timeline", curtimeline);
    }

    public static void setWifiAutoSignStartToTime(String WifiAutoSignStartToTime) {
        // Stored per user by prefixing Me.get().id to the key name. Java string concatenation
        // turns a null id into the text "null", so values saved with no id share that one prefix.
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignStartToTime",
                WifiAutoSignStartToTime);
    }

    public static String getWifiAutoSignStartToTime() {
        // The defaults pair up as windows: start runs 08:00 (getWifiAutoSignStartFromTime) to
        // 10:00, and end runs 17:00 to 19:00 (getWifiAutoSignEndToTime).
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignStartToTime", "10:00");
    }

    public static void setWifiAutoSignEndFromTime(String WifiAutoSignEndFromTime) {
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignEndFromTime",
                WifiAutoSignEndFromTime);
    }

    public static String getWifiAutoSignEndFromTime() {
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignEndFromTime", "17:00");
    }

    public static void setWifiAutoSignEndToTime(String WifiAutoSignEndToTime) {
        getInstance()
                .putStringValue(Me.get().id + "WifiAutoSignEndToTime",
                        WifiAutoSignEndToTime);
    }

    public static String getWifiAutoSignEndToTime() {
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignEndToTime", "19:00");
    }

    public static void setWifiAutoSignTimeOnStart(
            String WifiAutoSignTimeOnStart) {
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignTimeOnStart",
                WifiAutoSignTimeOnStart);
    }

    public static String getWifiAutoSignTimeOnStart() {
        // Defaults to an empty string, unlike the window bounds, which have clock-time defaults.
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignTimeOnStart", "");
    }

    public static void setWifiAutoSignTimeOnEnd(String WifiAutoSignTimeOnEnd) {
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignTimeOnEnd", WifiAutoSignTimeOnEnd);
    }

    public static String getWifiAutoSignTimeOnEnd() {
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignTimeOnEnd", "");
    }

    public static void setWifiAutoCacheTime(long WifiAutoCacheTime) {
        // The setter overwrites the stored value, and the getter passes no default, so the
        // helper's own fallback applies to a missing long.
        getInstance().putLongValue(Me.get().id + "WifiAutoCacheTime",
                WifiAutoCacheTime);
    }

    public static long getWifiAutoCacheTime() {
        return getInstance().getLongValue(Me.get().id + "WifiAutoCacheTime");
    }

    public static long getOutCheckOfflineffectTime() {
        return getInstance().getLongValue(
                Me.get().id + "OutCheckOfflineffectTime");
    }

    public static void setOutCheckOfflineffectTime(long WifiAutoCacheTime) {
        // Stores the given value under the per-user OutCheckOfflineffectTime key read by
        // getOutCheckOfflineffectTime.
        getInstance().putLongValue(Me.get().id + "OutCheckOfflineffectTime",
                WifiAutoCacheTime);
    }

    public static void setWifiAutoCountOnEnd(int WifiAutoCountOnEnd) {
        // Overwrites the per-user counter with the given value; unlike setRequestCount, it does
        // not increment.
        getInstance().putIntValue(Me.get().id + "WifiAutoCountOnEnd",
                WifiAutoCountOnEnd);
    }

    public static int getWifiAutoCountOnEnd() {
        return getInstance()
                .getIntValue(Me.get().id + "WifiAutoCountOnEnd");
    }

    public static void setWifiInfoSsidCache(String WifiInfoSsidCache) {
        getInstance().putStringValue(Me.get().id + "WifiInfoSsidCache",
                WifiInfoSsidCache);
    }

    public static String getWifiInfoSsidCache() {
        return getInstance().getStringValue(
                Me.get().id + "WifiInfoSsidCache");
    }

    public static void setWifiInfoBSsidCache(String WifiInfoBSsidCache) {
        getInstance().putStringValue(Me.get().id + "WifiInfoBSsidCache",
                WifiInfoBSsidCache);
    }

    public static String getWifiInfoBSsidCache() {
        return getInstance().getStringValue(
                Me.get().id + "WifiInfoBSsidCache");
    }

    public static boolean isDefaultAutoLoadNew() {
        // Returns the compile-time constant false; this class stores no user choice for it.
        return DEFAULT_AUTO_LOAD_NEW;
    }

    public static boolean isDefaultAutoLoadMore() {
        return DEFAULT_AUTO_LOAD_MORE;
    }

    public static long getLastActiveGroupTime() {
        // Returns 0 when no group activity time has been saved.
        return getInstance().getLongValue("last_active_group_time", 0l);
    }

    public static void setLastActiveGroupTime(Long time) {
        getInstance().putLongValue("last_active_group_time", time);
    }

    public static boolean isAutoPush() {
        // Push counts as enabled until a false value is stored.
        return getInstance().getBooleanValue("SETTINGS_AUTO_PUSH_ENABLED",
                true);
    }

    public static void setAutoPush(boolean setting) {
        getInstance().putBooleanValue("SETTINGS_AUTO_PUSH_ENABLED", setting);
    }

    public static boolean isShowCallTip() {
        return getInstance().getBooleanValue("show_call_tip", true);
    }

    public static void setShowCallTip(boolean setting) {
        getInstance().putBooleanValue("show_call_tip", setting);
    }

    public static boolean isShowCallTipStatus() {
        return getInstance().getBooleanValue("show_call_tip_status", true);
    }

    public static void setShowCallTipStatus(boolean setting) {
        getInstance().putBooleanValue("show_call_tip_status", setting);
    }

    public static boolean ms_isFirstLogin() {
        // The ms_ keys carry no user or network prefix, so every account using this store sees the
        // same values.
        return getInstance().getBooleanValue("isFirstLogin", false);
    }

    public static void ms_setFirstLogin(boolean setting) {
        getInstance().putBooleanValue("isFirstLogin", setting);
    }

    public static boolean ms_isStartworkOn() {
        return getInstance().getBooleanValue("isStartworkOn", false);
    }

    public static void ms_setStartworkOn(boolean setting) {
        getInstance().putBooleanValue("isStartworkOn", setting);
    }

    public static boolean ms_isEndworkOn() {
        return getInstance().getBooleanValue("isEndworkOn", false);
    }

    public static void ms_setEndworkOn(boolean setting) {
        getInstance().putBooleanValue("isEndworkOn", setting);
    }

    public static String ms_getDaysNumber() {
        // Returns the stored comma-separated list as one string; no parsing happens here.
        return getInstance().getStringValue("daysNumber", "2,3,4,5,6");
    }

    public static void ms_setDaysNumber(String value) {
        getInstance().putStringValue("daysNumber", value);
    }

    public static String ms_getStartworkTime() {
        return getInstance().getStringValue("startwork_time", "08:20");
    }

    public static void ms_setStartworkTime(String value) {
        getInstance().putStringValue("startwork_time", value);
    }

    public static String ms_getEndworkTime() {
        return getInstance().getStringValue("endwork_time", "18:00");
    }

    public static void ms_setEndworkTime(String value) {
        getInstance().putStringValue("endwork_time", value);
    }

    public static String ms_getDaysDetail() {
        // The default text is resolved through the app's resources with the application context at
        // read time, so a stored value always takes precedence over it.
        return getInstance().getStringValue(
                "days_detail",
                AndroidUtils.appCtx().getResources()
                        .getString(R.string.days));
    }

    public static void ms_setDaysDetail(String value) {
        getInstance().putStringValue("days_detail", value);
    }

    public static long ms_getLastSignTime() {
        return getInstance().getLongValue("last_sign_time", 0L);
    }

    public static void ms_setLastSignTime(long value) {
        getInstance().putLongValue("last_sign_time", value);
    }

    public static void setUserAccount(String value) {
        getInstance().putStringValue("user_account", value);
    }

    public static String getUserAccount() {
        return getInstance().getStringValue("user_account");
    }

    public static void setIfHasSetPwd(boolean ifHasSet) {
        getInstance().putBooleanValue("user_if_has_set_pwd", ifHasSet);
    }

    public static boolean getIfHasSetPwd() {
        return getInstance().getBooleanValue("user_if_has_set_pwd", false);
    }

    public static void setIfAdminNeedShowTips(boolean ifShow) {
        getInstance().putBooleanValue("user_if_admin_show", ifShow);
    }

    public static boolean getIfAdminNeedShowTips() {
        // Admin tips count as needed until false is stored.
        return getInstance().getBooleanValue("user_if_admin_show", true);
    }

    public static int getFriend_count() {
        // clear() resets all five counters (friend, favourite, follow, status, topic) to 0.
        return getInstance().getIntValue("friend_count");
    }

    public static void setFriend_count(int friend_count) {
        getInstance().putIntValue("friend_count", friend_count);
    }

    public static int getFollow_count() {
        return getInstance().getIntValue("follow_count");
    }

    public static void setFollow_count(int follow_count) {
        getInstance().putIntValue("follow_count", follow_count);
    }

    public static int getTopic_count() {
        return getInstance().getIntValue("topic_count");
    }

    public static void setTopic_count(int topic_count) {
        getInstance().putIntValue("topic_count", topic_count);
    }

    public static int getStatus_count() {
        return getInstance().getIntValue("status_count");
    }

    public static void setStatus_count(int status_count) {
        getInstance().putIntValue("status_count", status_count);
    }

    public static int getFavourite_count() {
        return getInstance().getIntValue("favourite_count");
    }

    public static void setFavourite_count(int favourite_count) {
        getInstance().putIntValue("favourite_count", favourite_count);
    }

    public static String getDepartment() {
        // Uses the same "department" key as setUser, so setUser and setDepartment overwrite each
        // other.
        return getInstance().getStringValue("department");
    }

    public static void setDepartment(String department) {
        getInstance().putStringValue("department", department);
    }

    public static String getJobTitle() {
        // Written only through setJobTitle; neither setUser nor clear touches job_title.
        return getInstance().getStringValue("job_title");
    }

    public static void setJobTitle(String job_title) {
        getInstance().putStringValue("job_title", job_title);
    }

    public static String getHotTopic_1() {
        return getInstance().getStringValue("hotTopic_1");
    }

    public static void setHotTopic_1(String htoTopic1) {
        getInstance().putStringValue("hotTopic_1", htoTopic1);
    }

    public static String getHotTopic_2() {
        return getInstance().getStringValue("hotTopic_2");
    }

    public static void setHotTopic_2(String htoTopic2) {
        getInstance().putStringValue("hotTopic_2", htoTopic2);
    }

    public static String getHotTopic_3() {
        return getInstance().getStringValue("hotTopic_3");
    }

    public static void setHotTopic_3(String htoTopic3) {
        getInstance().putStringValue("hotTopic_3", htoTopic3);
    }

    public static String getHotTopic_4() {
        return getInstance().getStringValue("hotTopic_4");
    }

    public static void setHotTopic_4(String htoTopic4) {
        getInstance().putStringValue("hotTopic_4", htoTopic4);
    }

    public static String getLastUserImage() {
        return getInstance().getStringValue("lastUserImage");
    }

    public static void setLastUserImage(String lastUserImage) {
        getInstance().putStringValue("lastUserImage", lastUserImage);
    }

    public static String getCurrentInputUserName() {
        // Replaces a null read with "", so this getter never returns null.
        String userName = getInstance().getStringValue("CurrentInputUserName");
        if (null == userName)
            userName = "";
        return userName;
    }

    public static void setCurrentInputUserName(String currentInputUserName) {
        getInstance().putStringValue("CurrentInputUserName",
                currentInputUserName);
    }

    public static void setIfNeedShowTopSetAvatar(boolean isShow) {
        getInstance().putBooleanValue("IfNeedShowTopSetAvatar", isShow);
    }

    public static boolean getIfNeedShowTopSetAvatar() {
        return getInstance().getBooleanValue("IfNeedShowTopSetAvatar", true);
    }

    public static void setCloudHomePushMessageChoice(boolean isReceive) {
        getInstance().putBooleanValue("IfReceivePushMessageChoice", isReceive);
    }

    public static boolean getCloudHomePushMessageChoice() {
        return getInstance().getBooleanValue("IfReceivePushMessageChoice", true);
    }

    public static void setPublicAccoutLastUpdateTime(String lastUpdateTime) {
        getInstance()
                .putStringValue("PublicAccoutLastUpdateTime", lastUpdateTime);
    }

    public static String getPublicAccoutLastUpdateTime() {
        return getInstance().getStringValue("PublicAccoutLastUpdateTime");
    }

    public static void setMCloudParamLastUpdateTime(String lastUpdateTime) {
        getInstance()
                .putStringValue("MCloudParamLastUpdateTime", lastUpdateTime);
    }

    public static String getMCloudParamLastUpdateTime() {
        return getInstance().getStringValue("MCloudParamLastUpdateTime");
    }

    public static void setIsAdmin(Boolean isAdmin) {
        // isAdmin is not reset by clear() and defaults to false in getIsAdmin.
        getInstance().putBooleanValue("isAdmin", isAdmin);

    }

    public static boolean getIsAdmin() {
        return getInstance().getBooleanValue("isAdmin", false);
    }

    public static String getWifiAutoSignSsidCache() {
        // Scoped per user by Me.get().id, like the other WiFi cache keys.
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignSsidCache");
    }

    public static void setWifiAutoSignBSsidCache(String WifiAutoSignBSsidCache) {
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignBSsidCache",
                WifiAutoSignBSsidCache);
    }

    public static String getWifiAutoSignBSsidCache() {
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignBSsidCache");
    }

    public static void setCurrentMelvenixToken(String melvenixToken) {
        getInstance().putStringValue("CurrentMelvenixToken", melvenixToken);
    }

    public static String getCurrentMelvenixToken() {
        return getInstance().getStringValue("CurrentMelvenixToken");
    }

    public static void setCurrentMelvenixTokenSecret(String melvenixTokenSecret) {
        getInstance().putStringValue("CurrentMelvenixTokenSecret",
                melvenixTokenSecret);
    }

    public static String getCurrentMelvenixTokenSecret() {
        return getInstance().getStringValue("CurrentMelvenixTokenSecret");
    }

    public static void setIsOpenWifiSign(boolean IsOpenWifiSign) {
        // Scoped by the current RuntimeConfig network rather than the user. After
        // setTokenAndNetworkId switches network, this reads that network's own value, which
        // defaults to off.
        getInstance().putBooleanValue(
                RuntimeConfig.getNetwork() + "IsOpenWifiSign", IsOpenWifiSign);
    }

    public static boolean getIsOpenWifiSign() {
        return getInstance().getBooleanValue(
                RuntimeConfig.getNetwork() + "IsOpenWifiSign", false);
    }

    public static void setWifiAutoSignStartFromTime(
            String WifiAutoSignStartFromTime) {
        getInstance().putStringValue(
                Me.get().id + "WifiAutoSignStartFromTime",
                WifiAutoSignStartFromTime);
    }

    public static String getWifiAutoSignStartFromTime() {
        return getInstance().getStringValue(
                Me.get().id + "WifiAutoSignStartFromTime", "08:00");
    }

    public static void setIsShowAgreement(boolean isShowAgreement) {
        getInstance().putBooleanValue("isShowAgreement", isShowAgreement);
    }

    public static boolean isShowAgreement() {
        return getInstance().getBooleanValue("isShowAgreement", false);
    }

    public static void setOpenId(String openId) {
        getInstance().putStringValue("openIdForOtherAppLogin", openId);
    }

    public static String getOpenId() {
        return getInstance().getStringValue("openIdForOtherAppLogin");
    }

    public static void setPhoneNumber(String phoneNumber) {
        getInstance().putStringValue("phoneNumber", phoneNumber);
    }

    public static String getPhoneNumber() {
        return getInstance().getStringValue("phoneNumber");
    }

    public static void setContactJson(String json) {
        // Written through the editor with commit, like setUser, while most setters here use
        // putStringValue.
        getInstance().getEditor().putString("contact_login_json", json)
                .commit();
    }

    // 通讯录用户信息的 JSON
    public static String getContactJson() {
        return getInstance().getStringValue("contact_login_json", "");
    }

    // 兼职用户信息的 JSON
    public static String getParttimeJobJson() {
        // Returns "" when no part-time login JSON has been stored under this key.
        return getInstance().getStringValue("ParttimeJob_login_json", "");
    }

    //水印图片文字内容
    public static String getWaterMarkContent(){
        return getInstance().getStringValue("waterMarkContent", "");
    }
    public static void setWaterMarkContent(String waterMarkContent){
        getInstance().putStringValue("waterMarkContent", waterMarkContent);
    }
    //登录数字规则
    public static void setLoginNumType(String setLoginNumType){
        getInstance().putStringValue("setLoginNumType",setLoginNumType);
    }
    public static  String getLoginNumType(){
        return getInstance().getStringValue("setLoginNumType","");
    }

    //是否显示消息未读提示
    public static boolean isShowMsgUnreadTip(){
        // The unread tip counts as shown until false is stored.
        return getInstance().getBooleanValue("showMsgUnreadTip",true);
    }

    public static void setShowMsgUnreadTip(boolean isShow){
        getInstance().putBooleanValue("showMsgUnreadTip",isShow);
    }

    public static boolean isEnablePushDialogShow(){
        // Keyed by the stored user_uid, so each user keeps a separate flag; the dialog counts as
        // enabled by default.
        return getInstance().getBooleanValue(getWbUserId()+"enable_show_pushdialog",true);
    }

    public static void saveEnableShowPushDialog(boolean state){
        getInstance().putBooleanValue(getWbUserId()+"enable_show_pushdialog",state);
    }

    public static void setSelectLanguageCode(String languageCode){
        getInstance().putStringValue("languageCode", languageCode);
    }

    public static String getSelectLanguageCode(){
        return getInstance().getStringValue("languageCode", "");
    }

    public static void setPartnerType(int partnerType){
        getInstance().putIntValue("partnerType", partnerType);
    }

    public static int getPartnerType(){
        // Defaults to 1 here, versus 0 in getUser for the same "partnerType" key.
        return getInstance().getIntValue("partnerType", 1);
    }
    
    public static int getRequestCountBy2(int appStatus, boolean pushStatus) {
        // Only appStatus 2 reads a counter. The pushStatus argument picks Count_2_WebSocket or
        // Count_2_Round, and any other status returns 0.
        int result = 0;
        if (appStatus == 2) {
            if (pushStatus) {
                result = getInstance().getIntValue("Count_2_WebSocket");
            } else {
                result = getInstance().getIntValue("Count_2_Round");
            }
        }
        return result;
    }
    
    /**
     * Maps status to a counter key. 0 maps to Count_Only_Round and 1 to Count_Only_WebSocket. 2
     * maps to a Count_2 key chosen by the live PushStatus.isConneted() result. Other values return
     * 0.
     */
    public static int getRequestCount(int status) {
        int result = 0;
        if (status == 0) {
            result = getInstance().getIntValue("Count_Only_Round");
        } else if (status == 1) {
            result = getInstance().getIntValue("Count_Only_WebSocket");
        } else if (status == 2) {
            if (PushStatus.isConneted()) {
                result = getInstance().getIntValue("Count_2_WebSocket");
            } else {
                result = getInstance().getIntValue("Count_2_Round");
            }
        }
        return result;
    }

    public static void setRequestCount(int status) {
        // Reads through getRequestCount, so the same key choice applies, then writes the value
        // plus one. For example, status 1 with 4 stored writes 5. For a status other than 0, 1 or
        // 2, nothing is written.
        int count = getRequestCount(status);
        if (status == 0) {
            getInstance().putIntValue("Count_Only_Round", ++count);
        } else if (status == 1) {
            getInstance().putIntValue("Count_Only_WebSocket", ++count);
        } else if (status == 2) {
            if (PushStatus.isConneted()) {
                getInstance().putIntValue("Count_2_WebSocket", ++count);
            } else {
                getInstance().putIntValue("Count_2_Round", ++count);
            }
        }
    }

    public static int getWebSocketRetryCount() {
        return getInstance().getIntValue("WebSocketRetryCount");
    }

    public static void setWebSocketRetryCount() {
        // Read-increment-write: each call adds one to the stored retry count, starting from the
        // helper's fallback when none is stored.
        int count = getWebSocketRetryCount();
        getInstance().putIntValue("WebSocketRetryCount", ++count);
    }

    public static String getExitGroupsLastUpdateTime() {
        // Scoped by Me.get().id, like the WiFi keys, rather than by the stored user_uid used by
        // the message settings below.
        return getInstance().getStringValue(
                Me.get().id + "ExitGroupsLastUpdateTime");
    }

    public static void setExitGroupsLastUpdateTime(String lastUpdateTime) {
        getInstance().putStringValue(
                Me.get().id + "ExitGroupsLastUpdateTime", lastUpdateTime);
    }

    public static void saveEnableReceiveMsg(boolean state){
        getInstance().putBooleanValue(getWbUserId()+"EnableReceiveMsg",state);
    }

    public static boolean getReceiverMsg(){
        // Messages count as received until false is stored for the current user_uid.
        return getInstance().getBooleanValue(getWbUserId()+"EnableReceiveMsg",true);
    }

    public static void saveEnableVoiceNoteMsg(boolean state){
        getInstance().putBooleanValue(getWbUserId()+"EnableVoiceNoteMsg",state);
    }
    public static void saveEnableVibratesNoteMsg(boolean state){
        getInstance().putBooleanValue(getWbUserId()+"EnableVibratesNoteMsg",state);
    }

    public static boolean getVoiceNoteMsg(){
        // Sound and vibration each default to true, per user_uid, independently of getReceiverMsg.
        return getInstance().getBooleanValue(getWbUserId() + "EnableVoiceNoteMsg", true);
    }
    public static boolean getVibratesNoteMsg(){
        return getInstance().getBooleanValue(getWbUserId() + "EnableVibratesNoteMsg", true);
    }

    public static void saveEnableInterpetMode(boolean state){
        getInstance().putBooleanValue(getWbUserId() + "EnableInterpetMode", state);
    }

    public static  boolean getEnableInterpetMode(){
        // InterpetMode is off by default for each user_uid.
        return getInstance().getBooleanValue(getWbUserId() + "EnableInterpetMode", false);
    }

    public static void saveInterpetModeStartTime(String time){
        getInstance().putStringValue(getWbUserId()+"InterpetModeStartTime", time);
    }

    public static String getInterpetModeStartTime(){
        // The default window runs from 22:00 to the 08:00 of getInterpetModeEndTime, so it crosses
        // midnight.
        return getInstance().getStringValue(getWbUserId()+"InterpetModeStartTime", "22:00");
    }

    public static boolean isEnableShowIconStatus() {
        // Three-level fallback: the per-user key, then the unscoped "enable_showicon_status" key,
        // then Cache.isEnableShowIconStatus(). Java evaluates the inner default first, so the
        // unscoped key and Cache are read on every call, even when a per-user value exists.
        return getInstance().getBooleanValue(getWbUserId() + "enable_showicon_status",
                getInstance().getBooleanValue("enable_showicon_status", Cache.isEnableShowIconStatus()));
    }

    public static boolean isEnableShowIconDeskTop(){
        // The desktop icon counts as enabled per user_uid until false is stored.
        return  getInstance().getBooleanValue(getWbUserId() + "enable_showicon_desktop",true);
    }

    public static void saveEnableShowIconDeskTop(boolean state){
        getInstance().putBooleanValue(getWbUserId() + "enable_showicon_desktop",state);
    }

    public static void saveInterpetModeEndTime(String time){
        getInstance().putStringValue(getWbUserId()+"InterpetModeEndTime", time);
    }

    public static String getInterpetModeEndTime(){
        // Default end of the InterpetMode window, paired with the 22:00 start.
        return getInstance().getStringValue(getWbUserId()+"InterpetModeEndTime", "08:00");
    }
}
