/*
 * Holds shell context parameters in one process-wide instance reached through getInstance.
 * initContext must supply a Context before load or getDeviceID run, because both read from it.
 * load fills the client id, action context and the two endpoints from manifest meta-data, or from
 * the private-server settings in AppPrefs, and then derives the data directory. Most login getters
 * return their field when it is non-null and otherwise a value stored through ShellSPConfigModule
 * or AppSPConfigModule. Local params and the mCloudParams cache are written under keys prefixed
 * with shell_local_.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.melvenix.client.BuildConfig;

import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * 应用壳上下文参数<p/>
 * 描述：服务端点、客户端标识等从 AndroidManifest 的 meta-data 读取（设置了私有服务器时取其端点）；
 * 登录得到的当前帐套、用户等参数保存在内存中，内存中没有时取 SP 中登录后保存的值
 */
public class ShellContextParamsModule {

	/**
	 * Created eagerly when the class loads; its context stays null until initContext is called.
	 */
	private static final ShellContextParamsModule modular = new ShellContextParamsModule();

	//本地参数在SP中的键前缀
	private static final String LOCAL_PARAM_PREFIX = "shell_local_";

	//应用上下文
	private Context context;

	//-1：客户端ID（meta-data：AppClientID）
	private String appClientID;

	//-2：EMP服务的Action上下文（meta-data：AppActionContext）
	private String appActionContext;

	//-3：开放平台服务端点（meta-data：OpenEndPoint）
	private String openEndPoint;

	//-4：M云服务端点（meta-data：MCloudEndPoint）
	private String mCloudEndPoint;

	//-5：应用数据目录
	private String appDataDir;

	//-6：设备ID
	private String deviceID;

	//登录相关
	private String curCust3gNo;
	private String curCustName;
	private String curUserName;
	private String curPassword;
	private String curResolvedUserName;
	private String curInstanceName;
	private String serverUrl;
	private int security;
	private String appID;
	private String homePage;
	private boolean ssoMode;
	private String ssoToken;
	private String ssoTokenType;
	/**
	 * Starts true, so isShould_autoLogin reports true by default.
	 */
	private boolean should_autoLogin = true;
	private boolean enableSwitchLanguage;
	private int partnerType;
	private String data;

	//开放平台登录信息
	private String openToken;
	/**
	 * Like openToken, these open-platform fields have no stored fallback. After a process restart,
	 * each one reads null until its setter runs again.
	 */
	private String openEid;
	private String openId;
	private String oId;
	private String orgId;
	private String open_bizId;
	private String open_name;
	private String open_photoUrl;
	private String open_gender;
	private String open_companyName;

	//M云参数
	private String invitation;
	private String bosstalkshow;
	private String funcSwitch;
	private String isDefaultHidePhone;
	private String isIntergrationMode;
	private String isInviteApprove;
	private String supportNotMobile;
	private String contactStyle;
	private String attachViewUrl;
	private String wpsOpenMode;
	private int canCancelMsgMin = -1;
	private String appAllowedDownloadFileExt;
	private String limitMobileShare;
	private String wpsApkUrl;
	private String importantAppID;

	public static ShellContextParamsModule getInstance() {
		return modular;
	}

	/**
	 * Returns this so calls can be chained, as in getInstance().initContext(ctx).load().
	 */
	public ShellContextParamsModule initContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * 读取 meta-data 中的配置
	 * @return true:正常；false：缺少配置
	 */
	public boolean load() {
		try {
			// The GET_META_DATA flag is needed, otherwise the returned ApplicationInfo has no
			// metaData bundle.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null) {
				return false;
			}
			// AppClientID is read with get and String.valueOf because a numeric meta-data value is
			// stored as a number, not a String. A missing key becomes the text "null".
			appClientID = String.valueOf(info.metaData.get("AppClientID"));
			appActionContext = info.metaData.getString("AppActionContext");
			// When a private server is chosen in AppPrefs, both endpoints come from there and the
			// manifest endpoints are ignored.
			if (AppPrefs.getServerType() == AppPrefs.ServerType_Private) {
				//登录页设置的私有服务器
				openEndPoint = AppPrefs.getPrivateServerInfosOpenEndPoint();
				mCloudEndPoint = AppPrefs.getPrivateServerInfosMCloudEndPoint();
			} else {
				openEndPoint = info.metaData.getString("OpenEndPoint");
				mCloudEndPoint = info.metaData.getString("MCloudEndPoint");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Only null or empty endpoints fail here. appDataDir stays unset whenever load returns
		// false.
		if (StringUtils.isBlank(openEndPoint) || StringUtils.isBlank(mCloudEndPoint)) {
			return false;
		}
		// For example, with external storage root /sdcard, branch name b and client id 1001, the
		// directory is /sdcard/b/1001.
		appDataDir = Environment.getExternalStorageDirectory() + File.separator + BuildConfig.branchName + File.separator + appClientID;
		return true;
	}

	/**
	 * Short accessor for the ShellSPConfigModule instance that supplies most of the stored
	 * fallbacks below.
	 */
	private ShellSPConfigModule shellSP() {
		return ShellSPConfigModule.getInstance();
	}

	public String getAppClientID() {
		return appClientID;
	}

	public String getAppActionContext() {
		return appActionContext;
	}

	public String getOpenEndPoint() {
		return openEndPoint;
	}

	public String getmCloudEndPoint() {
		return mCloudEndPoint;
	}

	public String getAppDataDir() {
		return appDataDir;
	}

	/**
	 * 设备ID：优先使用系统的 ANDROID_ID，取不到时生成一个并保存
	 */
	public String getDeviceID() {
		// The id is resolved once per process and then kept in the field.
		if (StringUtils.isBlank(deviceID)) {
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.isBlank(deviceID)) {
				// When ANDROID_ID is unavailable, an id generated earlier and saved under
				// shell_device_id is reused, so the value stays stable across restarts.
				deviceID = AppSPConfigModule.getInstance().fetchString("shell_device_id");
				if (StringUtils.isBlank(deviceID)) {
					// A random UUID with its hyphens removed: 36 characters minus 4 gives a
					// 32-character hex id, which is saved before it is returned.
					deviceID = UUID.randomUUID().toString().replace("-", "");
					AppSPConfigModule.getInstance().putString("shell_device_id", deviceID);
				}
			}
		}
		return deviceID;
	}

	/**
	 * 推送的设备令牌（推送注册成功后保存）
	 */
	public String getDeviceToken() {
		return AppSPConfigModule.getInstance().fetchString("deviceToken");
	}

	/**
	 * 百度推送的 channelId（推送注册成功后保存）
	 */
	public String getBaiduPushChannelId() {
		return AppSPConfigModule.getInstance().fetchString("channelId");
	}

	public String getCurCust3gNo() {
		// Unlike the other cur* getters, this one falls back to AppSPConfigModule's last customer
		// number instead of ShellSPConfigModule.
		return curCust3gNo != null ? curCust3gNo : AppSPConfigModule.getInstance().getLastCust3gNo();
	}

	public void setCurCust3gNo(String curCust3gNo) {
		this.curCust3gNo = curCust3gNo;
	}

	/**
	 * Alias of setCurCust3gNo; it writes the same field.
	 */
	public void setCurCustNo(String curCustNo) {
		setCurCust3gNo(curCustNo);
	}

	public String getCurCustName() {
		// The stored value is used only when the field is null. An empty string set in memory is
		// returned as it is; the same rule holds for every getter with a fallback.
		return curCustName != null ? curCustName : shellSP().getCustomerName();
	}

	public void setCurCustName(String curCustName) {
		this.curCustName = curCustName;
	}

	public String getCurUserName() {
		return curUserName != null ? curUserName : shellSP().getUserName();
	}

	public void setCurUserName(String curUserName) {
		this.curUserName = curUserName;
	}

	public String getCurPassword() {
		return curPassword != null ? curPassword : shellSP().getPassword();
	}

	public void setCurPassword(String curPassword) {
		this.curPassword = curPassword;
	}

	public String getCurResolvedUserName() {
		return curResolvedUserName != null ? curResolvedUserName : shellSP().getCurResolvedUserName();
	}

	public void setCurResolvedUserName(String curResolvedUserName) {
		this.curResolvedUserName = curResolvedUserName;
	}

	public String getCurInstanceName() {
		return curInstanceName != null ? curInstanceName : shellSP().getCurInstanceName();
	}

	public void setCurInstanceName(String curInstanceName) {
		this.curInstanceName = curInstanceName;
	}

	public String getServerUrl() {
		return serverUrl != null ? serverUrl : shellSP().getServerUrl();
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getSecurity() {
		// Has no stored fallback; it reads 0 until setSecurity runs.
		return security;
	}

	public void setSecurity(int security) {
		this.security = security;
	}

	public String getAppID() {
		return appID != null ? appID : shellSP().getAppID();
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public boolean isSsoMode() {
		// Like the SSO token fields, this has no stored fallback and reads false until it is set.
		return ssoMode;
	}

	public void setSsoMode(boolean ssoMode) {
		this.ssoMode = ssoMode;
	}

	public String getSsoToken() {
		return ssoToken;
	}

	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	public String getSsoTokenType() {
		return ssoTokenType;
	}

	public void setSsoTokenType(String ssoTokenType) {
		this.ssoTokenType = ssoTokenType;
	}

	public boolean isShould_autoLogin() {
		return should_autoLogin;
	}

	public boolean isEnableSwitchLanguage() {
		return enableSwitchLanguage;
	}

	public void setEnableSwitchLanguage(boolean enableSwitchLanguage) {
		this.enableSwitchLanguage = enableSwitchLanguage;
	}

	public int getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(int partnerType) {
		this.partnerType = partnerType;
	}

	public String getData() {
		// Has no stored fallback; it reads null until setData runs.
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getOpenToken() {
		return openToken;
	}

	public void setOpenToken(String openToken) {
		this.openToken = openToken;
	}

	public String getOpenEid() {
		return openEid;
	}

	public void setOpenEid(String openEid) {
		this.openEid = openEid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getoId() {
		return oId;
	}

	public void setoId(String oId) {
		this.oId = oId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOpen_bizId() {
		return open_bizId;
	}

	public void setOpen_bizId(String open_bizId) {
		this.open_bizId = open_bizId;
	}

	public String getOpen_name() {
		return open_name;
	}

	public void setOpen_name(String open_name) {
		this.open_name = open_name;
	}

	public String getOpen_photoUrl() {
		return open_photoUrl;
	}

	public void setOpen_photoUrl(String open_photoUrl) {
		this.open_photoUrl = open_photoUrl;
	}

	public String getOpen_gender() {
		return open_gender;
	}

	public void setOpen_gender(String open_gender) {
		this.open_gender = open_gender;
	}

	public String getOpen_companyName() {
		return open_companyName;
	}

	public void setOpen_companyName(String open_companyName) {
		this.open_companyName = open_companyName;
	}

	public String getInvitation() {
		// From here on, each getter with a fallback follows the same rule: it returns the
		// in-memory value once set, otherwise the one stored in ShellSPConfigModule.
		return invitation != null ? invitation : shellSP().getInvitation();
	}

	public void setInvitation(String invitation) {
		this.invitation = invitation;
	}

	public String getBosstalkshow() {
		return bosstalkshow != null ? bosstalkshow : shellSP().getBossTalkShow();
	}

	public void setBosstalkshow(String bosstalkshow) {
		this.bosstalkshow = bosstalkshow;
	}

	public String getFuncSwitch() {
		return funcSwitch != null ? funcSwitch : shellSP().getFuncSwitch();
	}

	public void setFuncSwitch(String funcSwitch) {
		this.funcSwitch = funcSwitch;
	}

	public String getIsDefaultHidePhone() {
		return isDefaultHidePhone != null ? isDefaultHidePhone : shellSP().getIsDefaultHidePhone();
	}

	public void setIsDefaultHidePhone(String isDefaultHidePhone) {
		this.isDefaultHidePhone = isDefaultHidePhone;
	}

	public String getIsIntergrationMode() {
		return isIntergrationMode != null ? isIntergrationMode : shellSP().getIsIntergrationMode();
	}

	public void setIsIntergrationMode(String isIntergrationMode) {
		this.isIntergrationMode = isIntergrationMode;
	}

	public String getIsInviteApprove() {
		return isInviteApprove != null ? isInviteApprove : shellSP().getIsInviteApprove();
	}

	public void setIsInviteApprove(String isInviteApprove) {
		this.isInviteApprove = isInviteApprove;
	}

	public String getSupportNotMobile() {
		return supportNotMobile != null ? supportNotMobile : shellSP().getSupportNotMobile();
	}

	public void setSupportNotMobile(String supportNotMobile) {
		this.supportNotMobile = supportNotMobile;
	}

	public String getContactStyle() {
		return contactStyle != null ? contactStyle : shellSP().getContactStyle();
	}

	public void setContactStyle(String contactStyle) {
		this.contactStyle = contactStyle;
	}

	public void setAttachViewUrl(String attachViewUrl) {
		this.attachViewUrl = attachViewUrl;
	}

	public void setWpsOpenMode(String wpsOpenMode) {
		this.wpsOpenMode = wpsOpenMode;
	}

	public void setCanCancelMsgMin(int canCancelMsgMin) {
		this.canCancelMsgMin = canCancelMsgMin;
	}

	public String getAppAllowedDownloadFileExt() {
		return appAllowedDownloadFileExt != null ? appAllowedDownloadFileExt : shellSP().getAppAllowedDownloadFileExt();
	}

	public void setAppAllowedDownloadFileExt(String appAllowedDownloadFileExt) {
		this.appAllowedDownloadFileExt = appAllowedDownloadFileExt;
	}

	public String getLimitMobileShare() {
		return limitMobileShare != null ? limitMobileShare : shellSP().getLimitMobileShare();
	}

	public void setLimitMobileShare(String limitMobileShare) {
		this.limitMobileShare = limitMobileShare;
	}

	public String getWpsApkUrl() {
		return wpsApkUrl != null ? wpsApkUrl : shellSP().getWpsApkUrl();
	}

	public void setWpsApkUrl(String wpsApkUrl) {
		this.wpsApkUrl = wpsApkUrl;
	}

	public void setImportantAppID(String importantAppID) {
		this.importantAppID = importantAppID;
	}

	/**
	 * 缓存M云参数（登录认证返回的 params）
	 */
	public void cacheMCloudParams(JSONObject params) {
		if (params != null) {
			// The key includes the current customer number: 1001 gives
			// shell_local_mCloudParams_1001. Set the customer number first, or the last stored one
			// is used. Null params write nothing.
			AppSPConfigModule.getInstance().putString(LOCAL_PARAM_PREFIX + "mCloudParams_" + getCurCust3gNo(), params.toString());
		}
	}

	public void putLocalParam(String key, String value) {
		// Every local-param key gets the shell_local_ prefix here, so callers pass bare keys:
		// putLocalParam("theme", x) stores the value under shell_local_theme.
		AppSPConfigModule.getInstance().putString(LOCAL_PARAM_PREFIX + key, value);
	}

	public void putLocalParam(String key, int value) {
		// Int and boolean values use the same prefixed key scheme; fecthLocalInt reads the int
		// values back.
		AppSPConfigModule.getInstance().putInt(LOCAL_PARAM_PREFIX + key, value);
	}

	public void putLocalParam(String key, boolean value) {
		AppSPConfigModule.getInstance().putBoolean(LOCAL_PARAM_PREFIX + key, value);
	}

	public String fetchLocalString(String key) {
		// Reads add the same prefix, so pass the same bare key that was given to putLocalParam.
		return AppSPConfigModule.getInstance().fetchString(LOCAL_PARAM_PREFIX + key);
	}

	public int fecthLocalInt(String key) {
		return AppSPConfigModule.getInstance().fetchInt(LOCAL_PARAM_PREFIX + key);
	}
}
