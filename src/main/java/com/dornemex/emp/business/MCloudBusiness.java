/*
 * Drives a chained login: a LoginRequest goes out first, and each response's type and error code
 * decide which request is joined next, in the order login, auth, then auth token, with validate
 * and licence-binding detours when the auth result asks for a licence. Session values are written
 * into the static ShellContextParamsModule as responses arrive. After the token step succeeds,
 * they are copied into ShellSPConfigModule, AppSPConfigModule and the Me record. The chain context
 * carries the AuthResponse between steps, because later branches read its code_success or
 * error_licence. An AuthDelegate lets callers suppress dialogs, supply their own loading state and
 * hook into the validate, bind and finish steps, while separate helpers push integration settings,
 * the boss-member flag and chat-bottom menu items.
 */
package com.dornemex.emp.business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.AdsManager;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ChatBottomMenuItem;
import com.dornemex.eas.eclite.message.ValidateRequest;
import com.dornemex.eas.eclite.message.ValidateResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.ChainAsynCallbak;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.login.ShellTosActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AuthRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.AuthTokenRequest;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.net.message.mcloud.BindLicenceRequest;
import com.dornemex.emp.net.message.mcloud.BindLicenceResponse;
import com.dornemex.emp.net.message.mcloud.DeviceLicenceApplyRequest;
import com.dornemex.emp.net.message.mcloud.DeviceLicenceApplyResponse;
import com.dornemex.emp.net.message.mcloud.GetDefineLightAppsURLRequest;
import com.dornemex.emp.net.message.mcloud.GetDefineLightAppsURLResponse;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.ShellUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.emp.shell.trace.TraceActivity;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * M云类型业务的统一处理
 */

public class MCloudBusiness {
	/**
	 * Request code passed to startActivityForResult when the terms screen opens, so the launching
	 * activity can recognise the result in onActivityResult.
	 */
	public static final int TOS_ACTIVITY = 30;
	/**
	 * Session values that the login steps fill in and later copy out to the persisted modules and
	 * Me.
	 */
	private static ShellContextParamsModule shellContext;
	private static ShellSPConfigModule shellSP;
	private static AppSPConfigModule shellAppSP;
	/**
	 * Last list returned by the light-app URL request; it is handed to the background thread in
	 * getAppMenuList through this field.
	 */
	private static List menus;
	static{
		// The singleton modules are fetched once when the class loads, and every method below
		// shares these references.
		shellContext = ShellContextParamsModule.getInstance();
		shellSP = ShellSPConfigModule.getInstance();
		shellAppSP = AppSPConfigModule.getInstance();
	}

	/**
	 * Chooses the login identity. A blank team token means a personal login with the current user
	 * name. Otherwise the saved master-account JSON supplies wbUserId as the user name and the
	 * token is forwarded. optString yields an empty string when wbUserId is absent, so only a
	 * JSONException, not a missing key, triggers the fallback to a personal login.
	 */
	public static Chain remoteAuth(final Activity ctx,String teamAccountToken,AuthDelegate callback){
		Chain chain = null;
		if(StringUtils.isBlank(teamAccountToken)){//公有云或私有云个人登录
			chain = remoteAuth(ctx, callback, shellContext.getCurCust3gNo(), shellContext.getCurUserName(),
					shellContext.getCurPassword(),"");
		}else{//获取管家账号，并拿到wbuserid
			String data =  AppSPConfigModule.getInstance().getSaveMasterAccount();
			try {
				String wbUserId = new JSONObject(data).optString("wbUserId");
				chain = remoteAuth(ctx, callback, shellContext.getCurCust3gNo(), wbUserId,
						shellContext.getCurPassword(),teamAccountToken);
			} catch (JSONException e) {
				e.printStackTrace();
				//如果管家账号没保存到，使用普通登录方式
				chain = remoteAuth(ctx, callback, shellContext.getCurCust3gNo(), shellContext.getCurUserName(),
						shellContext.getCurPassword(),"");
			}
		}
		return chain;
	}
	/**
	 * Builds the request chain and starts it. authReq is created here but is sent only after a
	 * successful LoginResponse or BindLicenceResponse, and it is refilled from shellContext each
	 * time before it is joined.
	 */
	public static Chain remoteAuth(final Activity ctx,AuthDelegate callback,
			String cust3gNo,String userName,String password,final String teamAccountToken) {
		LoadingCallback loading = null;
		// A LoadingCallback is created only when the delegate does not report its own loading
		// state; otherwise null is passed to makeChain.
		if(!callback.isLoading())
			loading = new LoadingCallback.DefaultLoadingCallback(ctx);
		final AuthRequest authReq = new AuthRequest();
		authReq.setCust3gNo(cust3gNo);
		// Strips environment prefixes, e.g. "test/dev/user1" becomes "dev/user1" after the first
		// replace and "user1" after the second.
		authReq.setUserName(userName.replace("test/", "").replace("dev/", ""));
		authReq.setDeviceId(shellContext.getDeviceID());
		authReq.setMemo("");
		final LoginRequest loginReq = new LoginRequest();
		// An empty cust3gNo argument forces an empty eid; otherwise openEid decides from the
		// current customer number in shellContext, not from the argument.
		loginReq.setEid("".equals(cust3gNo) ? "" : openEid());
		loginReq.setAppClientId(shellContext.getAppClientID());
		loginReq.setDeviceId(shellContext.getDeviceID());
		loginReq.setDeviceType(AndroidUtils.System.getDeviceModel());
		String userName1 = userName.replace("test/", "").replace("dev/", "");
		// Encoded with the stripped name, the same value that is sent as userName.
		String password1 = ShellUtils.encodeLoginInfo(userName1,password);
		loginReq.setUserName(userName1);
		loginReq.setPassword(password1);
		loginReq.setToken(teamAccountToken);
		final LoginResponse loginResponse = new LoginResponse();
		// Marks the response as a team-account login before it is sent; the LoginResponse branch
		// reads this flag to decide whether to keep the returned data.
		loginResponse.setTeamAccount(!StringUtils.isBlank(teamAccountToken));
		final Activity that = ctx;
		final AuthDelegate _callback = callback;
		Chain chain = NetInterface.makeChain(new ChainAsynCallbak<Response>() {
			// Called for each response in the chain. true is returned only together with a
			// chain.join of the next request, or on a successful token step whose
			// afterLoginToEmpServer returned false. Every other path returns false, mostly after
			// onFinish or a dialog.
			public boolean process(Response resp, Chain chain) {
				if (resp instanceof AuthResponse) {
					AuthResponse authResponse = (AuthResponse) resp;
					// Codes 0 and 5 continue the chain, while 1, 2, 3, 4, 6 and 7 end it here. Any
					// other code leaves the switch and reaches the generic onFinish-and-alert at
					// the end of process.
					switch (resp.getErrorCode()) {
					case 0: {
						//认证成功
						String resolvedUserName = authResponse.code_success.loginUser;
						
						//缓存mCloud参数
						cacheMCloudParams(authResponse);
						
						int isNetworkOrgTreeInfo  = authResponse.code_success.isNetworkOrgTreeInfo;//是否开启了空间结构
						// The EMP endpoint is taken from the auth result before the token request
						// is joined.
						HttpRemoter.setupEMPServerEndPoint(authResponse.code_success.url);
						String password1 = ShellUtils.encodeLoginInfo(resolvedUserName,shellContext.getCurPassword());
						LoginRequest loginReq = new LoginRequest();
						loginReq.setEid(openEid());
						loginReq.setAppClientId(shellContext.getAppClientID());
						loginReq.setDeviceId(shellContext.getDeviceID());
						loginReq.setDeviceType(AndroidUtils.System.getDeviceModel());
						loginReq.setUserName(resolvedUserName);
						loginReq.setPassword(password1);
						loginReq.setToken(teamAccountToken);
						// Kept in the chain context because the AuthTokenResponse branch later
						// needs this code_success to save customer info.
						chain.getContext().put("authResponse", authResponse);
						AuthTokenRequest authtokenReq = new AuthTokenRequest();
						// HttpRemoter.openToken was registered by the LoginResponse step, which
						// runs before any auth request in this chain.
						authtokenReq.setOpenToken(HttpRemoter.openToken);
						authtokenReq.setDeviceId(shellContext.getDeviceID());
						authtokenReq.setAppClientId(shellContext.getAppClientID());
						authtokenReq.setDeviceToken(shellContext.getDeviceToken());
						chain.join(authtokenReq, new AuthTokenResponse());
						return true;
					}
					// Version limit: in silent mode the delegate just gets the response. Otherwise
					// a dialog offers an update, and the Umeng agent is told not to restrict the
					// download to Wi-Fi before updating.
					case 2: {
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						ShellDialogUtils.showVersionLimitDialog(that,resp.getError(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								UmengUpdateAgent.setUpdateOnlyWifi(false);
								UmengUpdateAgent.update(that);
							}
						});
						return false;
					}
					case 3: {
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						// Runs the device instructions from error_device_status, then shows the
						// error.
						handleDeviceInstruction(that, authResponse);
						return false;
					}
					case 5: {
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						// Licence required: the user is validated on the endpoint given in
						// error_licence, with a password encoded against the server-resolved name.
						// The response is stored so the ValidateResponse branch can read
						// licencePolicy and opToken.
						String resolvedUserName = authResponse.error_licence.loginUser;
						ValidateRequest validateReq = new ValidateRequest();
						validateReq.setUserName(resolvedUserName);
						String password1 = ShellUtils.encodeLoginInfo(resolvedUserName,shellContext.getCurPassword());
						validateReq.setPassword(password1);
						validateReq.setAppClientId(shellContext.getAppClientID());
						validateReq.setSsoToken(shellContext.getSsoToken());
						validateReq.setSsoTokenType(shellContext.getSsoTokenType());
						// The hook may alter the request before it is joined; its return value is
						// not used.
						_callback.beforeValidate(validateReq);
						chain.getContext().put("authResponse", authResponse);
						HttpRemoter.setupEMPServerEndPoint(authResponse.error_licence.url);
						chain.join(validateReq, new ValidateResponse());
						return true;
					}
					// When neither silent nor loading, only an alert is shown and onFinish is not
					// called; in loading mode onFinish replaces the alert. Both first log the
					// failure and report it to tracking.
					case 1:
					case 4:
					case 6: {
						//认证失败
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						logLogin(that, false);
						TrackUtil.reportError(that,resp.getExceptionMsg());
						if(_callback.isLoading()){
							_callback.onFinish(resp);
							return false;
						}
						ShellDialogUtils.alert(that,resp.getError());
						return false;
					}
					case 7:{
						if(_callback.isSilentMode()){
							_callback.onFinish(resp);
							return false;
						}
						//跳转到TOSActivity呈现隐私声明内容
						gotoTOSActivity(that,authResponse.error_tos.signed,authReq.getUserName());
						return false;
					}
					}
				}

				// On success, policy 1 binds the licence automatically, policy 2 asks the user for
				// a reason, and any other policy ends the chain with no callback.
				if (resp instanceof ValidateResponse) {
					if (resp.isOk()) {
						_callback.afterValidate((ValidateResponse) resp);
						// Reads back the AuthResponse stored in case 5 of the auth switch; its
						// error_licence supplies the policy and opToken.
						AuthResponse authResponse = (AuthResponse) chain.getContext().get("authResponse");
						switch (authResponse.error_licence.licencePolicy) {
						case 1: {
							// 自动申请 提交申请
							BindLicenceRequest req = new BindLicenceRequest();
							req.setCust3gNo(shellContext.getCurCust3gNo());
							req.setUserName(shellContext.getCurUserName());
							req.setDeviceId(shellContext.getDeviceID());
							req.setOpToken(authResponse.error_licence.opToken);
							_callback.beforeBindLicence(req);
							chain.join(req, new BindLicenceResponse());
							return true;
						}
						case 2: {
							// 人工申请 输入申请理由
							if (_callback.isSilentMode()) {
								_callback.onFinish(resp);
								return false;
							}
							if(_callback.isLoading()){
								_callback.onFinish(resp);
								return false;
							}
							// The typed reason goes out as a separate request through
							// handleDeviceLicenceApply, outside this chain.
							ShellDialogUtils.showDeviceApplyInputDialog(that,new ShellDialogUtils.InputCallBack() {
								@Override
								public void inputEditText(String txt) {
									handleDeviceLicenceApply(that, String.valueOf(txt));
								}
							});
							return false;
						}
						default:
							return false;
						}
					} else {
						// Failure: silent mode only finishes. Otherwise loading mode finishes and
						// the other mode sees an alert with the reason, and both log a failed
						// login.
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						if(_callback.isLoading()){
							_callback.onFinish(resp);
						}else{
							ShellDialogUtils.alert(that,"用户验证失败：原因：" + resp.getError());
						}
						logLogin(that, false);
						return false;
					}
				} else if (resp instanceof BindLicenceResponse) {
					// On failure onFinish runs before the silent check, so the delegate is
					// notified in every mode; the alert and failure log are skipped only in silent
					// mode.
					if (!resp.isOk()) {
						_callback.onFinish(resp);
						if (_callback.isSilentMode()) {
							return false;
						}
						ShellDialogUtils.alert(that,resp.getError());
						logLogin(that, false);
						return false;
					}
					_callback.afterBindLicence((BindLicenceResponse) resp);
					// After a successful bind, auth is retried with the same request object
					// refilled from shellContext, so the name is the current context user, not the
					// userName argument.
					authReq.setCust3gNo(shellContext.getCurCust3gNo());
					authReq.setUserName(
							shellContext.getCurUserName().replace("test/", "").replace("dev/", ""));
					authReq.setDeviceId(shellContext.getDeviceID());
					authReq.setMemo("");
					chain.join(authReq, new AuthResponse());
					return true;

				} else if (resp instanceof LoginResponse) {
					// A failed login still keeps a returned openId in shellContext and Me before
					// the delegate is told.
					if (!resp.isOk()) {
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						logLogin(that, false);
						String openId = ((LoginResponse)resp).getOpenId();
						if (!TextUtils.isEmpty(openId)) {
							shellContext.setOpenId(openId);
							saveOpenIdInMe();
						}
						_callback.onFinish(resp);
						return false;
					}
					
					LoginResponse _resp = (LoginResponse)resp;
					shellContext.setOpenEid(_resp.getEid());
					shellContext.setEnableSwitchLanguage(_resp.isEnabledLanguage());
					// When the server's language differs from the stored selection, group fetch
					// times are cleared before the language switches. For example, stored "en" and
					// returned "zh" leads to clear, save and switch, while equal codes skip all
					// three.
					if (!UserPrefs.getSelectLanguageCode().equals(_resp.getCurrentLanguage())){
						
						Cache.clearGroupLastFetchTime();
						UserPrefs.setSelectLanguageCode(_resp.getCurrentLanguage());
						MelvenixApplication.getInstance().switchLanguage(_resp.getCurrentLanguage());
					}
					UserPrefs.setOpenId(_resp.getOpenId());
					shellContext.setPartnerType(_resp.getPartnerType());
					shellSP.setPartnerType(_resp.getPartnerType());
					
					shellContext.setOpenToken(_resp.getToken());
					// Registers the open token and eid with HttpRemoter; the token request later
					// reads HttpRemoter.openToken.
					HttpRemoter.regOpenToken(_resp.getToken());
					HttpRemoter.regCust3gNo(_resp.getEid());
					
					// A blank eid leaves the current customer number unchanged, while the
					// last-customer value is overwritten with it in either case.
					if(!StringUtils.isBlank(_resp.getEid())){
						shellContext.setCurCust3gNo(_resp.getEid());
					}
					shellAppSP.setLastCust3gNo(_resp.getEid());
					shellContext.setoId(_resp.getOid());
					shellContext.setOpen_bizId(_resp.getBizId());
					shellContext.setOpen_gender(_resp.getGender());
					shellContext.setOpen_name(_resp.getName());
					shellContext.setOpen_photoUrl(_resp.getPhotoUrl());
					shellContext.setOpenId(_resp.getOpenId());
					shellContext.setOrgId(_resp.getOrgId());
					shellContext.setOpen_companyName(_resp.getCompanyName());
					
					// Returned data is stored only for non-team logins, and saveCustInfoAfterLogin
					// later persists it as the master account.
					if (!StringUtils.isBlank(_resp.getData()) && !_resp.isTeamAccount()) {//登录的不是团队账号
						shellContext.setData(_resp.getData());
					}
					
					authReq.setCust3gNo(shellContext.getCurCust3gNo());
					authReq.setUserName(
							shellContext.getCurUserName().replace("test/", "").replace("dev/", ""));
					authReq.setDeviceId(shellContext.getDeviceID());
					authReq.setMemo("");
					// Login done: the auth request built at the start, refilled from shellContext,
					// is joined next.
					chain.join(authReq, new AuthResponse());
					return true;

				} else if (resp instanceof AuthTokenResponse) {
					if (resp.isOk()) {
						
						//广告预请求
						AdsManager.getAdFromNet(ctx,"index");	
						
						((EContactApplication)that.getApplication()).onMessage((AuthTokenResponse)resp);
						AuthResponse authResponse = (AuthResponse) chain.getContext().get("authResponse");
						saveCustInfoAfterLogin(authResponse.code_success, (AuthTokenResponse) resp);
						if(!_callback.afterLoginToEmpServer(authResponse, null)){
							return true;
						}else{
							_callback.onFinish(resp);
							return false;
						}
					} else {
						if (_callback.isSilentMode()) {
							_callback.onFinish(resp);
							return false;
						}
						logLogin(that, false);
						_callback.onFinish(resp);
						return false;
					}
				}

				// Reached by any response not handled above, including an AuthResponse whose code
				// matches no case: the delegate is finished and, unless silent, the error is
				// alerted.
				_callback.onFinish(resp);
				if (!_callback.isSilentMode()) {
					ShellDialogUtils.alert(that,resp.getError());
				}
				return false;
			}
		}, loading).join(loginReq, loginResponse).execute();
		return chain;
	}
	
	/**
	 * Opens the terms screen with the sign type and user name as extras; the result returns to
	 * that activity's onActivityResult with TOS_ACTIVITY.
	 */
	private static void gotoTOSActivity(Activity that,int signType,String userName) {
			Intent tosInstent = new Intent();
			tosInstent.putExtra("tos_type", signType);
			tosInstent.putExtra("tos_username", userName);
			tosInstent.setClass(that, ShellTosActivity.class);
			that.startActivityForResult(tosInstent, TOS_ACTIVITY);
	}
	/**
	 * Returns an empty eid when the current customer number is blank, the literal "null", or equal
	 * to the configured default customer number; otherwise it returns that number. For example,
	 * default "A100" with current "B200" gives "B200", and current "A100" gives "".
	 */
	private static String openEid() {
		final String defaultCust3gNo =ShellAppearanceControlModule.getInstance().getDefaultCustomerNumber();
		boolean ret = defaultCust3gNo.equals(shellContext.getCurCust3gNo());//判断是否上次登录不为空且两次登入记住的是不同客户号码
		if (ret||StringUtils.isBlank(shellContext.getCurCust3gNo())||"null".equals(shellContext.getCurCust3gNo())) {
		
			return "";
		} else {
			return shellContext.getCurCust3gNo();
		}
	}
	/**
	 * Copies server settings from code_success into shellContext first, then persists them. Many
	 * shellSP values are read back from shellContext, so the first block must run before the
	 * second. The customer name prefers the open company name unless isStickBlank reports it
	 * blank.
	 */
	private static void saveCustInfoAfterLogin(AuthResponse.CODE_SUCCESS code_success,
			AuthTokenResponse authtoken_response){
		shellContext.setServerUrl(code_success.url);
		shellContext.setSecurity(code_success.security);
		shellContext.setCurResolvedUserName(code_success.loginUser);
		shellContext.setCurInstanceName(code_success.instanceName);
		shellContext.setContactStyle(code_success.contactStyle);
		if(StringUtils.isStickBlank(shellContext.getOpen_companyName())){
			shellContext.setCurCustName(code_success.customerName);
		}else{
			shellContext.setCurCustName(shellContext.getOpen_companyName());
		}
		shellContext.setAppID(String.valueOf(code_success.appId));
		shellContext.setHomePage(authtoken_response.getHomePage());
		shellContext.setInvitation(code_success.invitation);
		shellContext.setBosstalkshow(code_success.bosstalkshow);
		shellContext.setFuncSwitch(code_success.funcSwitch);
		shellContext.setIsDefaultHidePhone(code_success.isDefaultHidePhone);
		shellContext.setIsIntergrationMode(code_success.isIntergrationMode);
		shellContext.setIsInviteApprove(code_success.isInviteApprove);
		shellContext.setSupportNotMobile(code_success.supportNotMobile);
		shellContext.setAttachViewUrl(code_success.attachViewUrl);
		shellContext.setWpsOpenMode(code_success.wpsOpenMode);
		shellContext.setCanCancelMsgMin(code_success.canCancelMsgMin);
		shellContext.setAppAllowedDownloadFileExt(code_success.appAllowedDownloadFileExt);
		shellContext.setLimitMobileShare(code_success.limitMobileShare);
		shellContext.setWpsApkUrl(code_success.wpsApkUrl
		);
		shellContext.setImportantAppID(code_success.importantAppID);
		shellSP.setGroupTalk(code_success.groupTalk);
		shellSP.setAgoraVendorId(code_success.agoraVendorid);
		shellSP.setAgoraSignValue(code_success.agoraSignKey);
		shellSP.setWpsShareEnable(code_success.fileShareEnable);
		
		// The last customer is stored from openEid, which was set during the LoginResponse step.
		final String curCust3gNo =shellContext.getOpenEid();// 保存私有云或公有企业
		LogUtil.i("dalvikvm-T9", "保存上次企业---" + curCust3gNo);
		shellAppSP.setLastCust3gNo(curCust3gNo);
		shellAppSP.setOpenToken(shellContext.getOpenToken());

		shellSP.setCust3gNo(curCust3gNo);
		shellSP.setEnabledSwitchLanguage(shellContext.isEnableSwitchLanguage());
		shellSP.setPartnerType(shellContext.getPartnerType());
		shellSP.setUserName(shellContext.getCurUserName());
		shellSP.setPassword(shellContext.getCurPassword());
		shellSP.setSecurity(shellContext.getSecurity());
		shellSP.setServerUrl(shellContext.getServerUrl());
		shellSP.setCustomerName(shellContext.getCurCustName());
		shellSP.setSSOMode(shellContext.isSsoMode());
		shellSP.setAppID(shellContext.getAppID());
		shellSP.setCurInstanceName(shellContext.getCurInstanceName());
		shellSP.setCurResolvedUserName(shellContext.getCurResolvedUserName());
		shellSP.setAutoLogin(shellContext.isShould_autoLogin());
		shellSP.setInvitation(shellContext.getInvitation());
		shellSP.setBossTalkShow(shellContext.getBosstalkshow());
		shellSP.setFuncSwitch(shellContext.getFuncSwitch());
		shellSP.setIsDefaultHidePhone(shellContext.getIsDefaultHidePhone());
		shellSP.setIsIntergrationMode(shellContext.getIsIntergrationMode());
		shellSP.setIsInviteApprove(shellContext.getIsInviteApprove());
		shellSP.setSupportNotMobile(shellContext.getSupportNotMobile());
		shellSP.setContactStyle(shellContext.getContactStyle());
		shellSP.setAttachViewUrl(code_success.attachViewUrl);
		shellSP.setWpsOpenMode(code_success.wpsOpenMode);
		shellSP.setImportantAppID(code_success.importantAppID);
		shellSP.setCanCancelMsgMin(code_success.canCancelMsgMin);
		shellSP.setAppAllowedDownloadFileExt(shellContext.getAppAllowedDownloadFileExt());
		shellSP.setLimitMobileShare(shellContext.getLimitMobileShare());
		shellSP.setWpsApkUrl(shellContext.getWpsApkUrl());
		shellSP.setLongConnEnable(code_success.longConnEnable);
		shellSP.setIsX5WebViewEnable(code_success.isX5WebViewEnable);
		shellSP.setCustomButtonAppID(code_success.customButtonAppID);
		shellSP.setAppStoreUrl(code_success.appStoreUrl);
		shellSP.setIsShowPersonCount(code_success.isShowPersonCount);
		shellSP.savechatGroupApps(code_success.chatGroupApps);
		//如果是登录管家账号，则需要保存管家的工号
		if(!StringUtils.isBlank(shellContext.getData())){
			AppSPConfigModule.getInstance().setSaveMasterAccount(shellContext.getData());
		}
		// Runs last so Me receives identity values already placed in shellContext.
		saveOpenInfo();// 保存OpenId信息
	}
	/**
	 * Applies integration settings from an auth success to shellContext and shellSP, and a null
	 * argument does nothing. Unlike saveCustInfoAfterLogin, it leaves the home page, token,
	 * customer number, credentials and open info untouched.
	 */
	public static void saveIntergrationInfo(AuthResponse.CODE_SUCCESS code_success) {
		if(code_success!=null){
			shellContext.setServerUrl(code_success.url);
			shellContext.setSecurity(code_success.security);
			shellContext.setCurResolvedUserName(code_success.loginUser);
			shellContext.setCurInstanceName(code_success.instanceName);
			shellContext.setContactStyle(code_success.contactStyle);
			if(StringUtils.isStickBlank(shellContext.getOpen_companyName())){
				shellContext.setCurCustName(code_success.customerName);
			}else{
				shellContext.setCurCustName(shellContext.getOpen_companyName());
			}
			shellContext.setAppID(String.valueOf(code_success.appId));
			shellContext.setInvitation(code_success.invitation);
			shellContext.setBosstalkshow(code_success.bosstalkshow);
			shellContext.setFuncSwitch(code_success.funcSwitch);
			shellContext.setCanCancelMsgMin(code_success.canCancelMsgMin);
			shellContext.setAttachViewUrl(code_success.attachViewUrl);
			shellContext.setWpsOpenMode(code_success.wpsOpenMode);
			shellContext.setImportantAppID(code_success.importantAppID);
			shellContext.setAppAllowedDownloadFileExt(code_success.appAllowedDownloadFileExt);
			shellContext.setLimitMobileShare(code_success.limitMobileShare);
			shellContext.setIsDefaultHidePhone(code_success.isDefaultHidePhone);
			shellContext.setIsIntergrationMode(code_success.isIntergrationMode);
			shellContext.setIsInviteApprove(code_success.isInviteApprove);
			shellContext.setSupportNotMobile(code_success.supportNotMobile);
			shellContext.setWpsApkUrl(code_success.wpsApkUrl);

			shellSP.setInvitation(code_success.invitation);
			shellSP.setBossTalkShow(code_success.bosstalkshow);
			shellSP.setFuncSwitch(code_success.funcSwitch);
			shellSP.setSupportNotMobile(code_success.supportNotMobile);
			shellSP.setIsDefaultHidePhone(code_success.isDefaultHidePhone);
			shellSP.setIsIntergrationMode(code_success.isIntergrationMode);
			shellSP.setIsInviteApprove(code_success.isInviteApprove);
			shellSP.setContactStyle(code_success.contactStyle);
			shellSP.setAttachViewUrl(code_success.attachViewUrl);
			shellSP.setWpsOpenMode(code_success.wpsOpenMode);
			shellSP.setAppAllowedDownloadFileExt(shellContext.getAppAllowedDownloadFileExt());
			shellSP.setLimitMobileShare(shellContext.getLimitMobileShare());
			shellSP.setWpsApkUrl(shellContext.getWpsApkUrl());
			shellSP.setImportantAppID(code_success.importantAppID);
			shellSP.setGroupTalk(code_success.groupTalk);
			shellSP.setAgoraVendorId(code_success.agoraVendorid);
			shellSP.setAgoraSignValue(code_success.agoraSignKey);
			shellSP.setWpsShareEnable(code_success.fileShareEnable);
			shellSP.setLongConnEnable(code_success.longConnEnable);
			shellSP.setIsX5WebViewEnable(code_success.isX5WebViewEnable);
			shellSP.setCustomButtonAppID(code_success.customButtonAppID);
			shellSP.setAppStoreUrl(code_success.appStoreUrl);
			shellSP.setIsShowPersonCount(code_success.isShowPersonCount);
			shellSP.savechatGroupApps(code_success.chatGroupApps);
		}

	}
	/**
	 * Copies the open identity from shellContext into Me, with gNo and open_eid both taking the
	 * open eid. The token copy runs before Me.putOpenInfo.
	 */
	private static void saveOpenInfo() {

		Me me = Me.get();

		me.orgId = shellContext.getOrgId();
		me.openId = shellContext.getOpenId();
		me.oId = shellContext.getoId();
		me.open_eid = shellContext.getOpenEid();
		me.gNo = shellContext.getOpenEid();
		me.open_bizId = shellContext.getOpen_bizId();
		me.open_name = shellContext.getOpen_name();
		me.open_photoUrl = shellContext.getOpen_photoUrl();
		me.open_gender = shellContext.getOpen_gender();
		me.open_companyName = shellContext.getOpen_companyName();
		RuntimeConfig.copyToken();

		Me.putOpenInfo(me);

	}
/**
 * Used after a failed login: it stores the returned openId in Me's oId field.
 */
private static void saveOpenIdInMe(){
		
		Me me = Me.get();
		me.oId = shellContext.getOpenId();
		Me.putOpenInfo(me);
		
	}
	/**
	 * The flag is persisted only when an open eid is set; otherwise the call has no effect.
	 */
	public static void setIsBossMember(boolean b) {


		final String curCust3gNo = shellContext.getOpenEid();
		if (!StringUtils.isBlank(curCust3gNo)) {
			shellSP.setIsBossMember(b);
		}
	}
	
	/**
	 * Shows a progress dialog with the server error and runs the device instructions on a
	 * background thread. When that work ends, it dismisses the dialog and alerts the same error.
	 */
	private static void handleDeviceInstruction(final Activity that, final AuthResponse resp) {
		final ProgressDialog dialog = DialogFactory.getProgressDlg(that,
				AndroidUtils.s(R.string.custom_dialog_loading));
		dialog.setMessage(resp.getError());

		new AsyncTask<String, String, Boolean>() {
			StringBuffer sb = new StringBuffer();

			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				ShellDialogUtils.alert(that,resp.getError());
			}

			@Override
			protected void onProgressUpdate(String... values) {
				// Each progress line is appended with a newline and the whole log is shown, so
				// messages accumulate in the dialog.
				sb.append(values[0]);
				sb.append("\n");
				dialog.setMessage(sb.toString());
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Only instruction code 1 acts: it calls the application's onEraseData from the
				// background thread and reports the instruction's description. Other codes are
				// skipped.
				for (AuthResponse.Instruction ins : resp.error_device_status.instructions) {
					switch (ins.code) {
					case 1:// 擦除数据
						((EContactApplication)that.getApplication()).onEraseData();
						publishProgress("正在：" + ins.desc);
						break;
					}
				}
				return Boolean.TRUE;
			}
		}.execute("");
	}

	/**
	 * Submits the user's reason for a device licence as a one-off request, then alerts success or
	 * the server error.
	 */
	private static void handleDeviceLicenceApply(final Activity that, String memo) {
		DeviceLicenceApplyRequest req = new DeviceLicenceApplyRequest();
		req.setDeviceId(shellContext.getDeviceID());
		req.setCust3gNo(shellContext.getCurCust3gNo());
		req.setUserName(shellContext.getCurUserName());
		req.setMemo(memo);
		NetInterface.doSimpleHttpRemoter(req, new DeviceLicenceApplyResponse(), new AsynCallback<Response>() {
			public void callback(Response r) {
				if (r.isOk()) {
					ShellDialogUtils.alert(that,that.getResources().getString(R.string.licence_submit_success));
				} else {
					ShellDialogUtils.alert(that,that.getResources().getString(R.string.licence_submit_falied, r.getError()));
				}
			}
		});
	}

	private static void logLoginType(Activity ctx, String loginType) {
		TraceActivity.traceEvent(ctx, "loginType");
	}

	/**
	 * Traces a login outcome as "success" or "failure" under the "login" event.
	 */
	private static void logLogin(Activity ctx, boolean suc) {
		TraceActivity.traceEvent(ctx, suc ? "success" : "failure", "login");
	}
	
	/**
	 * 缓存参数对象
	 * @param resp
	 */
	private static void cacheMCloudParams(AuthResponse resp){
		shellContext.cacheMCloudParams(resp.code_success.params);
	}
	
	/**
	 * Default hooks for remoteAuth, which subclasses override as needed. isSilentMode suppresses
	 * dialogs and reports through onFinish. isLoading means the caller shows its own progress, so
	 * no LoadingCallback is made and several failures go to onFinish. remoteAuth ignores the
	 * boolean results of onFinish and the before hooks.
	 */
	public static class AuthDelegate {
		public boolean isSilentMode() {
			return false;
		}

		public boolean isLoading() {
			return false;
		}

		public boolean onFinish(Response resp) {
			return true;
		}

		public  boolean afterLoginToEmpServer(LoginResponse resp) {
			return true;
		}
		
		public boolean beforeAuth(AuthRequest req) {
			return true;
		}

		public boolean beforeBindLicence(BindLicenceRequest req) {
			return true;
		}

		public boolean beforeValidate(ValidateRequest req) {
			return true;
		}

		public boolean beforeLoginToEmpServer(LoginResponse req) {
			return true;
		}

		public boolean afterAuth(AuthResponse resp) {
			return true;
		}

		public boolean afterValidate(ValidateResponse resp) {
			return true;
		}

		public boolean afterBindLicence(BindLicenceResponse resp) {
			return true;
		}
		
		/**
		 * Called with a null LoginResponse after the token step. Returning true makes remoteAuth
		 * call onFinish and stop, while false leaves onFinish uncalled.
		 */
		public boolean afterLoginToEmpServer(AuthResponse authResp, LoginResponse resp) {
			return true;
		}
	}


	/**
	 * Refreshes chat-bottom menu items from the app ids saved at login. With ids, the URL
	 * request's list replaces the stored items on a background thread; with none, the stored items
	 * are just cleared.
	 */
	public static void getAppMenuList(){
		
		String appids = ShellSPConfigModule.getInstance().getchatGroupApps(); //服务器下发的app
		if(!TextUtils.isEmpty(appids)) {
			GetDefineLightAppsURLRequest getDefineLightAppsURLRequest = new GetDefineLightAppsURLRequest();
			getDefineLightAppsURLRequest.setMid(Me.get().open_eid);
			getDefineLightAppsURLRequest.setAppids(appids);
			NetInterface.doSimpleHttpRemoter(getDefineLightAppsURLRequest, new GetDefineLightAppsURLResponse(), new AsynCallback<Response>() {
				public void callback(Response r) {
					GetDefineLightAppsURLResponse resp = (GetDefineLightAppsURLResponse)r;
					// The list is handed to the thread through the static menus field.
					menus = resp.getList();
					new Thread(new Runnable() {
						@Override
						public void run() {
							ChatBottomMenuItem.clear();
							ChatBottomMenuItem.insert_(menus);
						
						}
					}) .start();
					
				}
			});
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChatBottomMenuItem.clear();
				}
			}) .start();
		}
	}
}
