/*
 * Account helpers reached through a lazily created singleton plus static methods. They check and
 * compare the stored token, secret and network id, fetch a token from the server when none is
 * stored, sign in with a token through MCloudBusiness, request invite links and create groups.
 * Network work is queued either as a TaskManager task, whose run step fills a response field that
 * success then reads, or as an HttpManager packet, whose callback parses the JSON. Results reach
 * callers only through the listener interfaces at the end, and each callback checks for a null
 * listener first.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.InviteInfo;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.net.message.mcloud.GetTokenByAppkeyRequest;
import com.dornemex.emp.net.message.mcloud.GetTokenByAppkeyResponse;
import com.dornemex.emp.net.message.mcloud.LoginResponse;

import org.json.JSONObject;

/**
 * 账号相关的功能
 *
 */
public class AccountUtil {
	
	public static final String INVITE_SOURCE_TYPE_CONTACT = "2";

	private AccountUtil(){}
	
	/**
	 * Creates the shared instance on first call; the class has no instance fields, so all state it
	 * uses lives in prefs and static holders.
	 */
	public static AccountUtil getInstance(){
		if(instance == null){
			instance = new AccountUtil();
		}
		
		return instance;
	}
	
	private static AccountUtil instance = null;
	
	public void loginByAccountAndPwd(String account, String pwd,
			final boolean ifPwdEncrypted, final LoginListener listener){
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
			@Override
			public void run(String data) throws AbsException {
				SystemClock.sleep(2000);
			}
		
			
			@Override
			public void success(String data) {
			}
		
			@Override
			public void fail(String data, AbsException exception) {
			}
		});
	}
	
	/**
	 * The stored pair is used only when both token and secret are non-empty. In that case the
	 * listener fires at once on the caller's thread; otherwise it fires later from the server
	 * task's callbacks.
	 */
	public void getMelvenixTokenAndJump(MelvenixTokenListener listener){
		String localMelvenixToken = UserPrefs.getToken();
		String localTokenSecret = UserPrefs.getTokenSecret();
		
		if(TextUtils.isEmpty(localMelvenixToken) || TextUtils.isEmpty(localTokenSecret)){
			getMelvenixTokenFromServer(listener);
		}else{
			if(listener != null){
				listener.onMelvenixTokenOK(localMelvenixToken, localTokenSecret);
			}
		}
	}
	
	public void loginByToken(Activity activity, String melveNixToken, String melveNixTokenSecret, 
			String netWorkId,final LoginListener listener){
		// onFinish reports only a response that is not ok; success reaches the listener from
		// afterLoginToEmpServer instead.
		MCloudBusiness.remoteAuth(activity, new MCloudBusiness.AuthDelegate() {
			@Override
			public boolean isLoading() {
				return super.isLoading();
			}
			@Override
			public boolean onFinish(Response resp) {
				if (!resp.isOk()) {
					if(listener != null){
						listener.onLoginFailed(resp.getError());
					}
				}
				return true;
			}
			@Override
			public boolean afterLoginToEmpServer(LoginResponse resp) {
				if(listener != null){
					listener.onLoginSuccess();
				}
				
				return true;
			}
		}, "", "", "", melveNixToken);
	}
	
	/**
	 * 从服务器获取kdweibo的token
	 * @param listener
	 */
	public void getMelvenixTokenFromServer(final MelvenixTokenListener listener){
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<String>() {
					// Written in run and read in success, so success relies on run having assigned
					// it.
					GetTokenByAppkeyResponse resp;

					@Override
					public void run(String data) throws AbsException {
						// Sends the stored token and secret, the current network id and a fixed
						// client id; HttpRemoter.doRemote fills resp with the reply.
						GetTokenByAppkeyRequest req = new GetTokenByAppkeyRequest();
						req.appkey = MelvenixConfiguration.SHARE_KEY;
						req.token = UserPrefs.getToken();
						req.secret = UserPrefs.getTokenSecret();
						req.networkid = RuntimeConfig.getNetwork();
						req.appclientid = "10201";

						resp = new GetTokenByAppkeyResponse();
						HttpRemoter.doRemote(req, resp);
					}

					@Override
					public void success(String data) {
						// resp.success splits the outcome: the new token and secret go to
						// onMelvenixTokenOK, otherwise the reply's error text goes to
						// onMelvenixTokenFailed.
						if (resp.success) {
							if(listener != null){
								listener.onMelvenixTokenOK(resp.token, resp.secret);
							}
						} else {
							if(listener != null){
								listener.onMelvenixTokenFailed(resp.getError());
							}
						}
					}

					@Override
					public void fail(String data, AbsException exception) {
						// A failure of the task itself passes the exception's msg rather than a
						// reply error.
						if(listener != null){
							listener.onMelvenixTokenFailed(exception.msg);
						}
						
					}
				});
	}
	
	public boolean isUserLogined(){
		return false;
	}

	/**
	 * 用登录信息取初始化数据
	 * 
	 * 人员数据库
	 */
	public void saveSuccessInfos(String networkId) {
		
		// Does nothing unless the stored login-success flag is set; the ids from Me are copied
		// into DfineAction before initDB runs.
		if (UserPrefs.isLoginMelveNixSuccess()) {
			DfineAction.currentPersonId = Me.get().id;
			DfineAction.currentOpenId = Me.get().openId;
			
			EContactApplication.getInstance().initDB();
		}
	}
	
	
	// 参数为空时不做比较，视为相同
	public boolean isSameLocalToken(String localToken, String localNetworkId){
		boolean isSame = true;
		// Example: localToken abc and localNetworkId n1, against stored token abc and network n2,
		// gives false. An empty stored token also gives false, while an empty localToken skips the
		// check and gives true.
		if(!TextUtils.isEmpty(localToken) && !StringUtils.isStickBlank(localNetworkId)){

			String token = UserPrefs.getToken();
			String networkId = RuntimeConfig.getNetwork();
			if(TextUtils.isEmpty(token) || TextUtils.isEmpty(networkId))
				isSame = false;
			else if(!token.equals(localToken) || !networkId.equals(localNetworkId))
				isSame = false;
			}
		return isSame;
	}
	
	public void logout(final LogoutListener listener){
	}
	
	public Chain getRemoteAuthBytoken(Activity ctx, MCloudBusiness.AuthDelegate delegate) {
		return null;
    }
	
	public static boolean hasLoginedAccount(){
		// True only when the login flag is set and both token and secret are non-empty; the flag
		// without credentials counts as not logged in.
		if(AppPrefs.isIs_login()){
			String token = UserPrefs.getToken();
			String tokenSecret = UserPrefs.getTokenSecret();
			if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 获取邀请链接
	 * @param activity
	 * @param isInvitationApprove
	 * @param source_type
	 * @param listener
	 */
	public void getInviteModel(Activity activity, String isInvitationApprove, final String source_type, OnGetInviteModelListener listener){
		// Passes null phone and name, so a successful reply takes the invite-link branch and must
		// carry data with a url.
		getInviteModel(activity, isInvitationApprove, source_type, null, null, listener);
	}
	
	/**
	 * 获取邀请链接
	 * @param activity
	 * @param isInvitationApprove
	 * @param invite_phone
	 * @param listener
	 */
	public void getInviteModel(final Activity activity, String isInvitationApprove, final String source_type, final String invite_phone, final String invite_name, 
			final OnGetInviteModelListener listener){
		String eid = Me.get().open_eid;
		String openId = Me.get().openId;
		HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(openId, eid, isInvitationApprove, source_type, invite_phone, invite_name);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, activity, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet){
				// Failure messages are localized: toast_invited_failed for a missing body, a false
				// success field or a network failure, and faild_get_link_invitation when the link
				// data or its url is missing.
				if(packet.mJsonObject == null){
					if(listener != null){
						listener.onFailed(activity.getResources().getText(R.string.toast_invited_failed).toString());
					}
				}else{
					boolean success = packet.mJsonObject.optBoolean("success");
					if(!success){
						if(listener != null){
							listener.onFailed(activity.getResources().getText(R.string.toast_invited_failed).toString());
						}
					}else{
						// A phone invite needs no link, so a successful reply alone calls
						// onSuccess with null.
						if(!TextUtils.isEmpty(invite_phone)){
							if(listener != null){
								listener.onSuccess(null);
							}
						}else{
							JSONObject data = packet.mJsonObject.optJSONObject("data");
							if(data == null){
								if(listener != null){
									listener.onFailed(activity.getResources().getText(R.string.faild_get_link_invitation).toString());
								}
							}else{
								InviteInfo info = new InviteInfo(data);
								// An InviteInfo with an empty url counts as a failure even though
								// the reply succeeded.
								if (TextUtils.isEmpty(info.url)) {
									if(listener != null){
										listener.onFailed(activity.getResources().getText(R.string.faild_get_link_invitation).toString());
									}
								}else{
									if(listener != null){
										listener.onSuccess(info);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception){
				if(listener != null){
					listener.onFailed(activity.getResources().getText(R.string.toast_invited_failed).toString());
				}
			}
		});
	}
	
	
	/**
	 * 创建团组
	 * @param group
	 * @param personId
	 * @param listener
	 */
	public static void remoteCreateGroup(final Group group,
			final String[] personId, final CreateGroupListener listener) {
		// run adds every id to both the request and the response before the call. A null personId
		// array throws in run, and an empty one adds no ids.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
			CreateGroupResponse resp = null;

			@Override
			public void run(String data) throws AbsException {
				CreateGroupRequest req = new CreateGroupRequest();
				resp = new CreateGroupResponse();
				for (int i = 0; i < personId.length; i++) {
					req.addUserId(personId[i]);
					resp.addUserId(personId[i]);
				}
				HttpRemoter.doRemote(req, resp);
			}

			@Override
			public void success(String data) {
				// resp.isOk chooses between onCreateOk, with the group the response builds, and
				// onCreateFailed, with its error text.
				if (resp != null && resp.isOk()) {
					if(listener != null){
						listener.onCreateOk(resp.getGroup());
					}
				} else {
					if(listener != null){
						listener.onCreateFailed(resp.getError());
					}
				}
			}

			@Override
			public void fail(String data, AbsException exception) {
				// Task failures pass the exception's getMsg text.
				if(listener != null){
					listener.onCreateFailed(exception.getMsg());
				}
			}
		});
	}
	
	/**
	 * 创建团组监听接口
	 *
	 */
	public interface CreateGroupListener{
		/**
		 * remoteCreateGroup delivers either the created group or an error message here.
		 */
		public void onCreateOk(Group group);
		public void onCreateFailed(String errorMessage);
	}
	
	/**
	 * 退出账号监听接口
	 */
	public interface LogoutListener{
		public void onLogoutSuccess();
		public void onLogoutFailed();
	}
	
	public interface MelvenixTokenListener{
		/**
		 * Receives a token and secret taken either from prefs or from the server reply.
		 */
		public void onMelvenixTokenOK(String melveNixToken, String kdTokenSecret);
		public void onMelvenixTokenFailed(String errorMsg);
	}
	
	public interface LoginListener{
		/**
		 * loginByToken calls onLoginSuccess, or onLoginFailed with the response error.
		 */
		public void onLoginSuccess();
		public void onLoginFailed(String errorMsg);
		public void onLoginCancel();
	}
	
	public interface OnGetInviteModelListener{
		/**
		 * inviteInfo is null for phone invites, so implementations must accept null.
		 */
		public void onSuccess(InviteInfo inviteInfo);
		public void onFailed(String errorMessage);
	}
}
