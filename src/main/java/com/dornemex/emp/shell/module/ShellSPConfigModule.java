/*
 * Persists per-person, per-customer configuration values in Android SharedPreferences through one
 * lazily created shared instance. Every access builds the preferences file name from a fixed
 * prefix plus DfineAction.currentPersonId, so values land in a different file whenever that id
 * changes. Most typed getters and setters also append the customer number from
 * AppSPConfigModule.getLastCust3gNo() to a constant key name. The generic put/fetch methods take
 * that suffix as an argument instead, and a few keys carry no suffix at all. Setters write through
 * commit() at once, getters fall back to per-key defaults, and setLongConnEnable also switches the
 * push connection mode.
 */
package com.dornemex.emp.shell.module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.push.PushUtils;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class ShellSPConfigModule {

    /**
     * Base key names; the stored key is the name followed by a customer number, e.g. security with
     * suffix 1001 becomes security1001, so one name holds separate values per customer inside the
     * same file.
     */
    private static final String security = "security";
    public static final String importantAppID = "ImportantAppID";
    private static final String cust3gNo = "cust3gNo";
    private static final String customerName = "customerName";
    private static final String serverUrl = "serverUrl";
    private static final String userName = "userName";
    private static final String password = "password";
    private static final String appID = "appID";
    private static final String curInstanceName = "curInstanceName";
    private static final String curResolvedUserName = "curResolvedUserName";
    private static final String autoLogin = "autoLogin";
    private static final String ssoMode = "ssoMode";
    private static final String invitation = "invitation";
    private static final String bosstalkshow = "bosstalkshow";
    private static final String canCancelMsgMin = "canCancelMsgMin";
    private static final String switchLanguageKey = "switchLanguageKey";
    private static final String partnerType = "partnerType";
    private static final String isBossMember = "isBossMember";
    private static final String fileShareEnable = "fileShareEnable";
    private static final String funcSwitch = "funcSwitch";
    private static final String isDefaultHidePhone = "isDefaultHidePhone";
    private static final String isInviteApprove = "isInviteApprove";
    private static final String appAllowedDownloadFileEx = "appAllowedDownloadFileEx";
    private static final String limitMobileShare = "limitMobileShare";
    private static final String wpsOpenMode = "wpsOpenMode";
    private static final String attachViewUrl = "attachViewUrl";
    private static final String wpsApkUrl = "wpsApkUrl";
    private static final String isIntergrationMode = "isIntergrationMode";
    private static final String supportNotMobile = "supportNotMobile";
    private static final String contactStyle = "contactStyle";
    private static final String agoraVendoridKey = "agoraVendoridKey";
    private static final String customButtonAppID = "customButtonAppID";
    private static final String agoraSignKey = "agoraSignKey";
    /**
     * The stored name is lowercase wifiautoenable, unlike the field name; within this class it is
     * only read, through getWifiAutoEnable, and never written.
     */
    private static final String wifiAutoEnable = "wifiautoenable";
    private static final String todoMsgLastUpdateTime = "todoMsgLastUpdateTime";
    private static final String msgUnreadLastUpdateTime = "msgUnreadLastUpdateTime";


    private static final String groupTalk = "groupTalk";

    private static final String appStoreUrl = "appStoreUrl";

    private static final String isShowPersonCount = "isShowPersonCount";

    private static final String mCloudParamLastUpdateTime = "mCloudParamLastUpdateTime";

    private static final String longConnEnable = "longConnEnable";
    private static final String isX5WebViewEnable = "isX5WebViewEnable";
    private static final String EQUIPMENTLOGIN = "EquipmentLogin";

    /**
     * Prefix of the preferences file name; getSP_Key appends the current person id, e.g. id 42
     * gives the file EMP_SHELL_SP_KEY_42.
     */
    public static final String EMP_SHELL_SP_KEY = "EMP_SHELL_SP_KEY_";
    /**
     * Set by the first getInstance call and reused by every later call.
     */
    public static ShellSPConfigModule instance = null;

    private Context context;

    /**
     * Creates the instance lazily on the first call, which needs EContactApplication to be
     * initialised by then because the constructor reads its context.
     */
    public static ShellSPConfigModule getInstance() {
        if (instance == null) {
            instance = new ShellSPConfigModule();
        }
        return instance;
    }

    /**
     * Keeps the application context rather than an activity, so the shared instance is not tied to
     * any one screen.
     */
    private ShellSPConfigModule() {
        context = EContactApplication.getInstance().getApplicationContext();
    }

    /**
     * Unlike the typed setters, the generic writers take the suffix from the caller's cust3gNo
     * argument, not from the last customer number; passing 1001 writes key1001 even when another
     * customer is current. Each writer returns commit()'s success flag.
     */
    public boolean putInt(String cust3gNo, String key, int value) {
        return prepare().putInt(key + cust3gNo, value).commit();
    }

    public boolean putBoolean(String cust3gNo, String key, boolean value) {
        return prepare().putBoolean(key + cust3gNo, value).commit();
    }

    public boolean putString(String cust3gNo, String key, String value) {
        return prepare().putString(key + cust3gNo, value).commit();
    }

    public boolean putLong(String cust3gNo, String key, long value) {
        return prepare().putLong(key + cust3gNo, value).commit();
    }

    /**
     * The generic readers mirror the writers, and a missing key gives 0, an empty string, 0 or
     * false. A key stored under another type makes SharedPreferences throw ClassCastException,
     * e.g. reading wpsOpenMode as a string after setWpsOpenMode stored a boolean.
     */
    public long fectchLong(String cust3gNo, String key) {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return sp.getLong(key + cust3gNo, 0l);
    }

    public String fetchString(String cust3gNo, String key) {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return sp.getString(key + cust3gNo, "");
    }

    public int fectchInt(String cust3gNo, String key) {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return sp.getInt(key + cust3gNo, 0);
    }

    /**
     * Delegates with false as the default, so an absent flag reads as off.
     */
    public boolean fetchBoolean(String cust3gNo, String key) {
        return fetchBoolean(cust3gNo, key, false);
    }
    public boolean fetchBoolean(String cust3gNo, String key, boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return sp.getBoolean(key + cust3gNo, defaultValue);
    }

    /**
     * Returns an empty string when nothing is stored under the current customer's key.
     */
    public String getWifiAutoEnable() {
        return shapre().getString(getWifiAutoEnableKey(), "");
    }

    /**
     * Removes the login and identity keys for the given customer number in a single commit. Each
     * base name is suffixed the same way as the typed keys, so cleanSP("1001") deletes
     * security1001, userName1001, password1001 and so on.
     */
    public void cleanSP(String cust3gNo) {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The field is qualified because the parameter of the same name shadows it. Base names
        // missing from these seventeen, such as partnerType, canCancelMsgMin or the unsuffixed
        // keys, survive the clean.
        String[] keys = new String[]{security, ShellSPConfigModule.cust3gNo, customerName, serverUrl, userName, password, appID, curInstanceName,
                 curResolvedUserName, autoLogin, ssoMode, invitation, bosstalkshow, isBossMember, fileShareEnable, funcSwitch, contactStyle};
        for (String key : keys) {
            editor.remove(key + cust3gNo);
        }
        // All removals are applied together by this one commit; without it the editor's changes
        // would be dropped.
        editor.commit();
    }

    /**
     * Looks the file up on every call through getSP_Key, so a change of
     * DfineAction.currentPersonId takes effect on the next access without recreating the
     * singleton.
     */
    private SharedPreferences shapre() {
        SharedPreferences sp = context.getSharedPreferences(getSP_Key(), Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Each call starts a fresh editor. Every typed setter chains one put and a commit on it, so
     * each setter is a separate synchronous write.
     */
    private SharedPreferences.Editor prepare() {
        return shapre().edit();
    }

    public void setSSOMode(boolean ssoMode) {
        prepare().putBoolean(getSsoModeKey(), ssoMode).commit();
    }


    public boolean getSSOMode() {
        return shapre().getBoolean(getSsoModeKey(), false);
    }

    private String getWifiAutoEnableKey() {
        return wifiAutoEnable + getCut3gNo();
    }

    /**
     * Returns an empty string when no URL is stored for the current customer.
     */
    public String getServerUrl() {
        return shapre().getString(getServerUrlKey(), "");
    }

    public void setServerUrl(String serverUrl) {
        prepare().putString(getServerUrlKey(), serverUrl).commit();
    }

    public void setAutoLogin(boolean autoLogin) {
        prepare().putBoolean(getAutoLoginKey(), autoLogin).commit();
    }

    /**
     * Defaults to true, so a customer with no stored choice is treated as auto-login enabled.
     */
    public boolean isAutoLogin() {
        return shapre().getBoolean(getAutoLoginKey(), true);
    }

    public int getSecurity() {
        return shapre().getInt(getSecurityKey(), 0);
    }

    public void setSecurity(int security) {
        prepare().putInt(getSecurityKey(), security).commit();
    }

    /**
     * Defaults to the string 0, not an empty string, when unset.
     */
    public String getImportantAppID() {
        return shapre().getString(getImportantAppIDKey(), "0");
    }

    public void setImportantAppID(String importantAppID) {
        prepare().putString(getImportantAppIDKey(), importantAppID).commit();
    }


    public String getCustomerName() {
        return shapre().getString(getCustomerNameKey(), "");
    }

    public void setCustomerName(String customerName) {
        prepare().putString(getCustomerNameKey(), customerName).commit();
    }

    public String getPassword() {
        return shapre().getString(getPasswordKey(), "");
    }

    public void setPassword(String password) {
        prepare().putString(getPasswordKey(), password).commit();
    }

    public String getUserName() {
        return shapre().getString(getUserNameKey(), "");
    }

    public void setUserName(String userName) {
        prepare().putString(getUserNameKey(), userName).commit();
    }

    /**
     * Reads the value stored under cust3gNo plus the last customer number from AppSPConfigModule;
     * the stored value and that suffix come from different sources and need not be equal.
     */
    public String getCust3gNo() {
        return shapre().getString(getCust3gNoKey(), "");
    }

    public void setCust3gNo(String cust3gNo) {
        prepare().putString(getCust3gNoKey(), cust3gNo).commit();
    }

    public String getAppID() {
        return shapre().getString(getAppIDKey(), "");
    }

    public void setAppID(String appID) {
        prepare().putString(getAppIDKey(), appID).commit();
    }


    public String getInvitation() {
        return shapre().getString(getInvitationKey(), "");
    }

    public void setInvitation(String invitation) {
        prepare().putString(getInvitationKey(), invitation).commit();
    }

    public String getBossTalkShow() {
        return shapre().getString(getBosstalkshowKey(), "");
    }

    public void setBossTalkShow(String bosstalkshow) {
        prepare().putString(getBosstalkshowKey(), bosstalkshow).commit();
    }

    public void setCanCancelMsgMin(int canCancelMsgMin) {
        prepare().putInt(getCanCancelMsgMinKey(), canCancelMsgMin).commit();
    }

    /**
     * Returns -1 when unset, which callers can tell apart from a stored 0.
     */
    public int getCanCancelMsgMin() {
        return shapre().getInt(getCanCancelMsgMinKey(), -1);
    }

    public void setEnabledSwitchLanguage(boolean enable) {
        prepare().putBoolean(getSwitchLanguageKey(), enable).commit();
    }

    public boolean getEnabledSwitchLanguage() {
        return shapre().getBoolean(getSwitchLanguageKey(), false);
    }

    public void setPartnerType(int partnerType) {
        prepare().putInt(getPartnerTypeKey(), partnerType).commit();
    }

    public int getPartnerType() {
        return shapre().getInt(getPartnerTypeKey(), 0);
    }

    public boolean getIsBossMember(){
        return shapre().getBoolean(getIsBossMemberKey(), false);
    }

    public void setIsBossMember(boolean isBossMember){
        prepare().putBoolean(getIsBossMemberKey(), isBossMember).commit();
    }


    public String getFuncSwitch(){
        return shapre().getString(getFuncSwitchKey(),"");
    }

    public void setFuncSwitch(String funcSwitch){
        prepare().putString(getFuncSwitchKey(), funcSwitch).commit();
    }


    public String getIsDefaultHidePhone(){
        return shapre().getString(getIsDefaultHidePhoneKey(), "");
    }

    public void setIsDefaultHidePhone(String isDefaultHidePhone){
        prepare().putString(getIsDefaultHidePhoneKey(), isDefaultHidePhone).commit();
    }

    public String getIsInviteApprove(){
        return shapre().getString(getIsInviteApproveKey(), "");
    }

    public void setIsInviteApprove(String isInviteApprove){
        prepare().putString(getIsInviteApproveKey(), isInviteApprove).commit();
    }

    public String getAppAllowedDownloadFileExt(){
        return shapre().getString(getAppAllowedDownloadFileExKey(), "");
    }

    public void setAppAllowedDownloadFileExt(String appAllowedDownloadFileExt){
        prepare().putString(getAppAllowedDownloadFileExKey(), appAllowedDownloadFileExt).commit();
    }

    public String getLimitMobileShare(){
        return shapre().getString(getLimitMobileShareKey(), "");
    }

    public void setLimitMobileShare(String limitMobileShare){
        prepare().putString(getLimitMobileShareKey(), limitMobileShare).commit();
    }

    public boolean getWpsOpenMode() {
        return shapre().getBoolean(getWpsOpenModeKey(), false);
    }

    /**
     * Converts the text flag to a boolean. Blank input returns early and keeps any earlier value,
     * the text 1 stores true, and any other text, such as 0 or yes, stores false.
     */
    public void setWpsOpenMode(String wpsOpenModeValue){
        if(StringUtils.isBlank(wpsOpenModeValue))
            return;
        if(wpsOpenModeValue.equals("1")){
            prepare().putBoolean(getWpsOpenModeKey(),true).commit();
        }else{
            prepare().putBoolean(getWpsOpenModeKey(),false).commit();
        }
    }

    public String getAttachViewUrl(){
        return shapre().getString(getAttchViewUrlKey(),"");
    }

    public void setAttachViewUrl(String attachViewUrlValue){
        prepare().putString(getAttchViewUrlKey(),attachViewUrlValue).commit();
    }

    public String getWpsApkUrl(){
        return shapre().getString(getWpsApkUrlKey(), "");
    }

    public void setWpsApkUrl(String wpsApkUrl){
        prepare().putString(getWpsApkUrlKey(), wpsApkUrl).commit();
    }

    /**
     * Defaults to the string 0 when unset.
     */
    public String getGroupTalk(){
        return shapre().getString(getGroupTalkKey(), "0");
    }

    public void setGroupTalk(String groupTalk){
        prepare().putString(getGroupTalkKey(), groupTalk).commit();
    }

    public void setCustomButtonAppID(String appIds){
        prepare().putString(getCustomButtonAppIDKey(), appIds).commit();
    }

    public String getCustomButtonAppID(){
        return shapre().getString(getCustomButtonAppIDKey(), "");
    }

    public String getAgoraVendorId(){
        return shapre().getString(getAgoraVendoridKey(), "");
    }

    public void setAgoraVendorId(String VendorId){
        prepare().putString(getAgoraVendoridKey(), VendorId).commit();
    }
    public String getAgoraSignValue(){
        return shapre().getString(getAgoraSignKey(), "");
    }

    public void setAgoraSignValue(String signKey){
        prepare().putString(getAgoraSignKey(), signKey).commit();
    }

    private String getWpsApkUrlKey(){
        return wpsApkUrl + getCut3gNo();
    }

    private String getWpsOpenModeKey(){
        return wpsOpenMode + getCut3gNo();
    }

    private String getAttchViewUrlKey(){
        return attachViewUrl + getCut3gNo();
    }

    private String getAppAllowedDownloadFileExKey(){
        return appAllowedDownloadFileEx + getCut3gNo();
    }

    private String getLimitMobileShareKey(){
        return limitMobileShare + getCut3gNo();
    }

    public String getSupportNotMobile(){
        return shapre().getString(getSupportNotMobileKey(), "");
    }

    public void setSupportNotMobile(String supportNotMobile) {
        prepare().putString(getSupportNotMobileKey(), supportNotMobile).commit();
    }

    public String getIsIntergrationMode() {
        return shapre().getString(getIsIntergrationModeKey(), "");
    }

    public void setIsIntergrationMode(String isIntergrationMode) {
        prepare().putString(getIsIntergrationModeKey(), isIntergrationMode).commit();
    }

    public String getCurInstanceName() {
        return shapre().getString(getCurInstanceNameKey(), "");
    }

    public void setCurInstanceName(String curInstanceName) {
        prepare().putString(getCurInstanceNameKey(), curInstanceName).commit();
    }

    /**
     * Falls back to A when no style is stored.
     */
    public String getContactStyle() {
        return shapre().getString(getContactStyleKey(), "A");
    }

    public void setContactStyle(String contactStyle) {
        prepare().putString(getContactStyleKey(), contactStyle).commit();
    }

    public void setAppStoreUrl(String appStoreUrl) {
        prepare().putString(getAppStoreUrlKey(), appStoreUrl).commit();
    }

    public String getAppStoreUrl() {
        return shapre().getString(getAppStoreUrlKey(), "");
    }

    public void setIsShowPersonCount(String isShowPersonCount) {
        prepare().putString(getIsShowPersonCountKey(), isShowPersonCount).commit();
    }

    public String getIsShowPersonCount() {
        return shapre().getString(getIsShowPersonCountKey(), "");
    }

    public String getCurResolvedUserName() {
        return shapre().getString(getCurResolvedUserNameKey(), "");
    }

    public void setCurResolvedUserName(String curResolvedUserName) {
        prepare().putString(getCurResolvedUserNameKey(), curResolvedUserName).commit();
    }

    public String getmCloudParamLastUpdateTime() {
        return shapre().getString(getmCloudParamLastUpdateTimeKey(), "");
    }

    public void setmCloudParamLastUpdateTime(String mCloudParamLastUpdateTime) {
        prepare().putString(getmCloudParamLastUpdateTimeKey(), mCloudParamLastUpdateTime).commit();
    }

    /**
     * Reads the versionName of the running package and uses no stored state; the declared
     * Exception covers PackageManager.NameNotFoundException thrown by getPackageInfo.
     */
    public String getVersionName(Activity ctx) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = ctx.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(
                ctx.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }


    /**
     * Builds the preferences file name from the fixed prefix and DfineAction.currentPersonId. If
     * that id is a null reference, string concatenation ends the name in the text null, and data
     * goes to that separate file instead of failing.
     */
    private String getSP_Key() {
        return EMP_SHELL_SP_KEY + DfineAction.currentPersonId;
    }
    /**
     * Supplies the suffix for nearly every typed key and is re-read on each access, so changing
     * the last customer number in AppSPConfigModule redirects all these getters and setters to
     * another set of keys. An empty result leaves the bare base name as the key.
     */
    private String getCut3gNo() {
        return AppSPConfigModule.getInstance().getLastCust3gNo();
    }

    /**
     * Removes exactly the given key with no suffix added, so callers must pass a full key, such as
     * the result of getCust3gNoKey or getIsX5WebViewEnableKey.
     */
    public void removeKey(String key){
        prepare().remove(key).commit();
    }

    private String getAutoLoginKey() {
        return autoLogin + getCut3gNo();
    }

    private String getSsoModeKey() {
        return ssoMode + getCut3gNo();
    }

    private String getInvitationKey() {
        return invitation + getCut3gNo();
    }

    private String getBosstalkshowKey() {
        return bosstalkshow + getCut3gNo();
    }

    private String getCanCancelMsgMinKey() {
        return canCancelMsgMin + getCut3gNo();
    }

    private String getSwitchLanguageKey() {
        return switchLanguageKey + getCut3gNo();
    }

    private String getIsBossMemberKey(){
        return isBossMember + getCut3gNo();
    }
    private String getPartnerTypeKey() {
        return partnerType + getCut3gNo();
    }

    private String getFuncSwitchKey() {
        return funcSwitch + getCut3gNo();
    }

    private String getIsInviteApproveKey() {
        return isInviteApprove + getCut3gNo();
    }

    /**
     * Returns the base name alone, so this value is shared by every customer number within the
     * current person's file, and cleanSP does not remove it.
     */
    private String getSupportNotMobileKey() {
        return supportNotMobile;
    }

    private String getIsIntergrationModeKey() {
        return isIntergrationMode + getCut3gNo();
    }

    private String getIsDefaultHidePhoneKey() {
        return isDefaultHidePhone + getCut3gNo();
    }

    private String getSecurityKey() {
        return security + getCut3gNo();
    }

    private String getImportantAppIDKey() {
        return importantAppID + getCut3gNo();
    }

    /**
     * Public so callers can obtain the full suffixed key, for example to pass to removeKey.
     */
    public String getCust3gNoKey() {
        return cust3gNo + getCut3gNo();
    }

    private String getCustomerNameKey() {
        return customerName + getCut3gNo();
    }

    private String getServerUrlKey() {
        return serverUrl + getCut3gNo();
    }

    private String getUserNameKey() {
        return userName + getCut3gNo();
    }

    private String getPasswordKey() {
        return password + getCut3gNo();
    }

    private String getAppIDKey() {
        return appID + getCut3gNo();
    }

    private String getCurInstanceNameKey() {
        return curInstanceName + getCut3gNo();
    }

    private String getCurResolvedUserNameKey() {
        return curResolvedUserName + getCut3gNo();
    }

    private String getContactStyleKey() {
        return contactStyle + getCut3gNo();
    }

    private String getAppStoreUrlKey() {
        return appStoreUrl + getCut3gNo();
    }

    /**
     * Returns 0 when no time has been stored for the current customer.
     */
    public long getTodoMsgLastUpdateTime() {
        return shapre().getLong(getTodoMsgLastUpdateTimeKey(), 0l);
    }

    private String getGroupTalkKey(){
        return groupTalk + getCut3gNo();
    }

    private String getCustomButtonAppIDKey(){
        return customButtonAppID + getCut3gNo();
    }

    private String getAgoraVendoridKey(){
        return agoraVendoridKey + getCut3gNo();
    }

    private String getAgoraSignKey(){
        return agoraSignKey+getCut3gNo();
    }

    public void setTodoMsgLastUpdateTime(long appLastUpdateTime) {
        prepare().putLong(getTodoMsgLastUpdateTimeKey(), appLastUpdateTime).commit();
    }

    private String getTodoMsgLastUpdateTimeKey() {
        return todoMsgLastUpdateTime + getCut3gNo();
    }

    /**
     * Stored under the fileShareEnable name, which cleanSP removes; reads as the string 0 when
     * unset.
     */
    public String getWpsShareEnable() {
        return shapre().getString(getWpsShareEnableKey(), "0");
    }

    public void setWpsShareEnable(String freeCallEnable) {
        prepare().putString(getWpsShareEnableKey(), freeCallEnable).commit();
    }

    private String getWpsShareEnableKey() {
        return fileShareEnable + getCut3gNo();
    }

    public void setMsgUnreadLastUpdateTime(String msgUnreadLastUpdateTime) {
        prepare().putString(getMsgUnreadLastUpdateTimeKey(), msgUnreadLastUpdateTime).commit();
    }

    public String getMsgUnreadLastUpdateTime() {
        return shapre().getString(getMsgUnreadLastUpdateTimeKey(), "");
    }

    private String getMsgUnreadLastUpdateTimeKey() {
        return msgUnreadLastUpdateTime + getCut3gNo();
    }

    private String getmCloudParamLastUpdateTimeKey() {
        return mCloudParamLastUpdateTime + getCut3gNo();
    }

    private String getIsShowPersonCountKey() {
        return isShowPersonCount + getCut3gNo();
    }

    /**
     * Stores the server's string, then maps it to a websocket mode in AppPrefs: 0 selects mode 0
     * and 1 selects mode 2. For example, value 1 while the mode is 0 sets mode 2 and starts the
     * switch task. Any other value is stored without touching the mode.
     */
    public void setLongConnEnable(String longConnEnable) {
        prepare().putString(getLongConnEnableKey(), longConnEnable).commit();
        PushUtils.logcat("服务端配置 longConnEnable : "+ longConnEnable);
        // 按服务端配置切换长连接模式
        if("0".equals(longConnEnable)) {
            // The switch task only runs when the mode actually changes, so repeating the same
            // value does not restart it.
            if(AppPrefs.getWebSocketMode() != 0) {
                AppPrefs.setWebSocketMode(0);
                PushUtils.switchWebsocketModeTask(false);
            }
        }else if("1".equals(longConnEnable)) {
            if(2 != AppPrefs.getWebSocketMode()) {
                AppPrefs.setWebSocketMode(2);
                PushUtils.switchWebsocketModeTask(false);
            }
        }
    }

    /**
     * An absent value defaults to 1, so the X5 web view counts as enabled until a different string
     * is stored; only the exact text 1 yields true.
     */
    public boolean isX5WebViewEnable() {
        return "1".equals(shapre().getString(getIsX5WebViewEnableKey(), "1"));
    }

    public void setIsX5WebViewEnable(String isX5WebViewEnable) {
        prepare().putString(getIsX5WebViewEnableKey(), isX5WebViewEnable).commit();
    }

    private String getLongConnEnableKey() {
        return longConnEnable + getCut3gNo();
    }
    public String getIsX5WebViewEnableKey() {
        return isX5WebViewEnable + getCut3gNo();
    }
    private String getEquipmentloginKey() {
        return EQUIPMENTLOGIN + getCut3gNo();
    }
    public void setEquipmentlogin(String EquipmentLogin) {
        prepare().putString(getEquipmentloginKey(), EquipmentLogin).commit();
    }

    /**
     * Defaults to the string 1 when unset.
     */
    public String getEquipmentlogin() {
        return shapre().getString(getEquipmentloginKey(),"1");
    }


    /**
     * 复杂密码
     */
    private static final String ComplexPwdMsg = "complexPwdMsg";
    /**
     * Like the other password-policy keys below, this name carries no customer suffix, so one
     * value is shared across customer numbers for the current person and cleanSP leaves it in
     * place.
     */
    public void setComplexPwdMsg(String complexPwdMsg) {
        prepare().putString(ComplexPwdMsg, complexPwdMsg).commit();
    }
    public String getComplexPwdMsg() {
        return shapre().getString(ComplexPwdMsg,"");
    }




    /**
     * Stores the pattern text as given; nothing here checks that it compiles as a regular
     * expression.
     */
    private static final String ComplexPwdRegex = "complexPwdRegex";
    public void setComplexPwdRegex(String complexPwdRegex) {
        prepare().putString(ComplexPwdRegex, complexPwdRegex).commit();
    }
    public String getComplexPwdRegex() {
        return shapre().getString(ComplexPwdRegex,"");
    }

    /**
     * 是否开启复杂密码
     */
    private static final String IsOpenComplexPwd = "isOpenComplexPwd";
    public void setIsOpenComplexPwd(String isOpenComplexPwd) {
        prepare().putString(IsOpenComplexPwd, isOpenComplexPwd).commit();
    }
    public String getIsOpenComplexPwd() {
        return shapre().getString(IsOpenComplexPwd,"");
    }


    /**
     * Also unsuffixed, so the stored app list is scoped only by the person's preferences file.
     */
    private static final String CHATGROUPAPPS = "chatGroupApps";
    public void savechatGroupApps(String chatGroupApps) {
        prepare().putString(CHATGROUPAPPS, chatGroupApps).commit();
    }
    public String getchatGroupApps() {
        return shapre().getString(CHATGROUPAPPS,"");
    }
}
