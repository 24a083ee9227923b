/*
 * A settings screen whose rows lead to other screens, flip a stored switch, or start background
 * work, all handled by one click handler. Some rows are shown or hidden from stored config.
 * findViews must run before initDatas and initEvent, because both use the view fields it sets.
 * Background work reports through mHandler messages, which show or dismiss the shared progress
 * dialog on the main thread. Quitting the workplace first asks the server for the user's default
 * network type, then shows either a blocking notice or the quit screen.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.NewMsgNotifyActivity;
import com.melvenix.android.ui.activity.QuitWorkPlaceActivity;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.t9.T9;
import com.dornemex.eas.eclite.ui.login.ECEditPwdActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as an activity: it sets its own layout, starts other screens, receives their results, and
 * is the click listener for every row.
 */
public class FeatureSettingFragment extends SwipeBackActivity implements View.OnClickListener {

	private static final int REQ_CHAT = 1;
	private static final int REQ_CHAT2 = 2;
	/**
	 * Created by an OPERATION_SHOW_LOADING message and cleared by OPERATION_DISM_LOADING; both run
	 * through mHandler.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * The result code that onActivityResult accepts before it copies the returned lock label.
	 */
	public static int ACTIVITYFORRESULT = 1;

	/**
	 * Values for Message.what that are sent to mHandler.
	 */
	static final int OPERATION_INIT_DATA = 16;
	static final int OPERATION_SHOW_LOADING = 17;
	static final int OPERATION_DISM_LOADING = 18;
	static final int OPERATION_UPDATECALLBACK_REF = 19;
	static final int OPERATION_UPDATECALLBACK_COUNT_REF = 20;
	static final int OPERATION_UPDATE_INFO_TIME_REF = 21;
	static final int OPERATION_QUIT_WORKPLACE = 22;

	RelativeLayout layout_call_remind, layout_push_remind, layout_new_feature, layout_update_user_index;
	RelativeLayout layout_update_pwd, layout_clear_cache, layout_language_switch;
	RelativeLayout linearAbout;
	RelativeLayout linearOpinion;
	RelativeLayout layout_safe;
	private TextView safe_lock;
	RelativeLayout quit_workplace_layout;// 退出工作圈
	RelativeLayout layout_newmsg;
	private ImageView language_switch_divider;

	private TextView tv_update_user_index_time, logout;
	RelativeLayout layout_app_recommendation, layout_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feature_setting);
		findViews();
		initDatas();
		initEvent();
	}

	@Override
	protected void onResume() {
		// The bus is registered on resume and unregistered on pause, so events reach this screen
		// only while it is in the foreground.
		BusProvider.register(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		BusProvider.unregister(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();

		mTitleBar.setTopTitle(getString(R.string.functions_setting));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 初始化各控件
	 */
	private void findViews() {
		layout_update_pwd = (RelativeLayout) findViewById(R.id.rl_update_pwd);
		layout_clear_cache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
		layout_language_switch = (RelativeLayout) findViewById(R.id.layout_language_switch);

		// The language row shows only when the shell config enables language switching.
		layout_language_switch.setVisibility(ShellSPConfigModule.getInstance().getEnabledSwitchLanguage() ? View.VISIBLE : View.GONE);

		// This runs after the config check, so a team account hides the row even when switching is
		// enabled.
		if (isTeamAccount()) {
			layout_language_switch.setVisibility(View.GONE);
		}

		layout_call_remind = (RelativeLayout) findViewById(R.id.layout_call_remind);
		layout_update_user_index = (RelativeLayout) findViewById(R.id.layout_update_user_index);
		linearAbout = (RelativeLayout) findViewById(R.id.layout_about);
		tv_update_user_index_time = (TextView) findViewById(R.id.tv_update_user_index_time);
		logout = (TextView) findViewById(R.id.logout);

		layout_safe = (RelativeLayout) findViewById(R.id.layout_safe);
		safe_lock = (TextView) findViewById(R.id.tv_safelock);
		// The label depends on whether a lock is already stored: "set" when it is, "open" when it
		// is not.
		if (AppPrefs.islock()) {
			safe_lock.setText(R.string.set_gesture_psw);
		} else {
			safe_lock.setText(R.string.open_gesture_psw);
		}
		quit_workplace_layout = (RelativeLayout) findViewById(R.id.quit_workplace_layout);
		layout_newmsg = (RelativeLayout) findViewById(R.id.layout_newmsg);
		layout_app_recommendation = (RelativeLayout) findViewById(R.id.layout_app_recommendation);

		// This field is bound here because initSafeLockNewIcon, called from initEvent, reads it.
		safe_lock_new = (ImageView) findViewById(R.id.tv_safelock_new);

		language_switch_divider = (ImageView) findViewById(R.id.language_switch_divider);
		// The divider follows only the shell flag, not the team-account check.
		language_switch_divider.setVisibility(ShellSPConfigModule.getInstance().getEnabledSwitchLanguage() ? View.VISIBLE : View.GONE);

		// When the "authentication" flag is true, the change-password row and the blank spacer are
		// both hidden; when it is false, both are shown.
		layout_update_pwd.setVisibility(AppSPConfigModule.getInstance().fetchBoolean("authentication") ? View.GONE : View.VISIBLE);
		findViewById(R.id.view_blank).setVisibility(!AppSPConfigModule.getInstance().fetchBoolean("authentication") ? View.VISIBLE : View.GONE);

	}

	/**
	 * 注册监听
	 */
	private void initEvent() {
		layout_update_pwd.setOnClickListener(this);
		layout_clear_cache.setOnClickListener(this);
		layout_language_switch.setOnClickListener(this);
		layout_call_remind.setOnClickListener(this);
		layout_update_user_index.setOnClickListener(this);
		linearAbout.setOnClickListener(this);
		layout_safe.setOnClickListener(this);
		logout.setOnClickListener(this);
		quit_workplace_layout.setOnClickListener(this);
		layout_newmsg.setOnClickListener(this);
		layout_app_recommendation.setOnClickListener(this);

		// This runs after findViews, so safe_lock_new is already bound.
		initSafeLockNewIcon();
	}

	/**
	 * 刷新数据
	 */
	private void initDatas() {
		Me.getPublicAccounts(this);
		// The last index-update time is shown at creation and again after each successful upload.
		tv_update_user_index_time.setText(updateLastUpdatePeronTime());

		initPhotoReceiverUI();

	}

	private ImageView safe_lock_new;

	private void initSafeLockNewIcon() {
		boolean isSafeLockNew = AppPrefs.getIsFeatureFragmentSettingNew();
		// The badge is only ever made visible here. It shows while the stored "new" flag is set
		// and no gesture password is open; otherwise it keeps the layout's own visibility.
		if (isSafeLockNew && !AppPrefs.getIsopenGesturePassword()) {

			safe_lock_new.setVisibility(View.VISIBLE);
		}

	}

	private boolean isAccountInDeveloperGroup(PublicAccount publicAccount) {
		// Both must hold: the public id matches ignoring case, and the current user is a member.
		return publicAccount.getPublicId().equalsIgnoreCase("XT-10000") && publicAccount.isInMember(Me.get().id);
	}

	/**
	 * 生成上次更新时间的显示文字
	 */
	private String updateLastUpdatePeronTime() {
		// For example, with no stored time the text is the label, a newline, then the placeholder
		// string; otherwise the stored time follows the newline.
		String title = getString(R.string.upload_lasttime) + "\n";
		if (StringUtils.isBlank(Cache.getLastUpdatePersonInfoUpdateTime())) {
			title += getString(R.string.wu);
		} else {
			title += Cache.getLastUpdatePersonInfoUpdateTime();
		}

		return title;
	}

	/**
	 * 监听各控件
	 */

	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; an id with no case does nothing.
		switch (v.getId()) {
		case R.id.rl_update_pwd:
			Intent intent = new Intent();
			intent.setClass(this, ECEditPwdActivity.class);
			startActivity(intent);
			break;
		// 跳转到手机安全锁界面
		case R.id.layout_safe:
			// The first tap while the badge shows clears the stored flag, so the badge stays
			// hidden on later visits.
			if (safe_lock_new != null && safe_lock_new.getVisibility() == View.VISIBLE) {
				AppPrefs.setIsFeatureFragmentSettingNew(false);
				safe_lock_new.setVisibility(View.GONE);

			}
			Intent intentss = new Intent(this, CreateGesturePasswordActivity.class);
			intentss.putExtra("from_FeatureSettingFragment", true);
			// onActivityResult does not check this request code; it relies on the result code and
			// the extra alone.
			startActivityForResult(intentss, 100);
			TrackUtil.traceEvent(this, "menu_newfeature");
			break;
		// 新消息通知
		case R.id.layout_newmsg: {
			ActivityIntentTools.gotoActivityNotFinish(this, NewMsgNotifyActivity.class);
		}
			break;
		case R.id.layout_call_remind:
			boolean f = Cache.isEnablePhotoReceiver();
			// Flips the stored switch, then redraws the icon from the new value.
			Cache.saveEnablePhotoReceiver(!f);
			initPhotoReceiverUI();
			break;
		// 推荐给朋友
		case R.id.layout_app_recommendation:
			ActivityIntentTools.gotoActivityNotFinish(this, SmsRecommendFragmentActivity.class);
			break;
		// 清理缓存
		case R.id.layout_clear_cache:
			clearCache();
			TrackUtil.traceEvent(this, "settings_wipecache");
			break;
		// 切换语言
		case R.id.layout_language_switch: {
			Intent langSwitch = new Intent();
			langSwitch.setClass(this, SelectLanguageActivity.class);
			startActivity(langSwitch);
			TrackUtil.traceEvent(this, "select_language_open");
		}
			break;
		// 关于
		case R.id.layout_about: {
			Intent models_intent = new Intent();
			models_intent.setClass(this, AboutFragment.class);
			startActivity(models_intent);
			TrackUtil.traceEvent(this, "settings_about_open");
		}
			break;
		case R.id.quit_workplace_layout: {
			// In integration mode only a notice is shown, and both of its buttons just dismiss it.
			if (ActivityIntentTools.isIntergrationMode()) {
				DialogFactory.showAlert(this, getString(R.string.reminder), getString(R.string.note2),
						getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						}, "", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, null);
			} else {
				doJudgeCompany();
				TrackUtil.traceEvent(this, "settings_quitband_open");
			}
		}
			break;
		// 升级我的索引
		case R.id.layout_update_user_index: {
			updateUserIndex();
			TrackUtil.traceEvent(this, "settings_upgradeindex");
		}
			break;
		// 注销
		case R.id.logout: {
			// App data is cleared before the logout flow starts.
			ECUtils.clreanData(this);
			logout();
			TrackUtil.traceEvent(this, "settings_logout_ok");
		}
			break;
		}
	}

	/**
	 * A Handler made with no explicit Looper is tied to the thread that creates the activity, so
	 * messages posted from the upload worker update views on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_INIT_DATA:
				initDatas();
				break;
			case OPERATION_UPDATECALLBACK_REF:
				if (linearOpinion == null) return;

				break;
			case OPERATION_SHOW_LOADING:
				// String.valueOf turns a null obj into the text "null" instead of throwing.
				String title = String.valueOf(msg.obj);
				// Each show message replaces the field, and only the dialog it holds is dismissed
				// later.
				mProgressDialog = DialogFactory.getProgressDlg(FeatureSettingFragment.this, title);
				mProgressDialog.show();
				break;
			case OPERATION_DISM_LOADING:
				String ref = String.valueOf(msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Only "update" shows the success toast and refreshes the time label. An empty
				// ref, sent after the retries run out, only dismisses the dialog.
				if ("update".equalsIgnoreCase(ref)) {// 更新索引
					Toast.makeText(FeatureSettingFragment.this, getString(R.string.upload_person_index_success), Toast.LENGTH_SHORT).show();
					tv_update_user_index_time.setText(updateLastUpdatePeronTime());
				}

				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result intent can be null, for example when the lock screen finishes without data.
		// The label changes only for result code 1 with a non-null "string_safe_lock" extra.
		if (intent != null) {
			String string_safe_lock = intent.getStringExtra("string_safe_lock");

			if (resultCode == ACTIVITYFORRESULT && string_safe_lock != null) {
				safe_lock.setText(string_safe_lock);
			}
		}
	}

	/**
	 * Built on first need by showCompanyDialog and reused after that.
	 */
	Dialog companyDialog = null;

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		Intent intentToClearCash = new Intent(this, FeatureCashClearFragment.class);
		startActivity(intentToClearCash);
	}

	/**
	 * 注销
	 */
	private void logout() {
		RegisterFlowUtil.getInstance().userLogout(this);
	}

	private void updateUserIndex() {
		// Only the positive button starts the upload; the other just closes the dialog.
		DialogFactory.showAlert(this, getString(R.string.whether_upload_person_index), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				mHandler.obtainMessage(OPERATION_SHOW_LOADING, getString(R.string.uploading_person_index)).sendToTarget();
				new Thread() {
					@Override
					public void run() {
						// Gives the worker thread a Looper, so any Handler created by the code it
						// calls has one to attach to.
						Looper.prepare();
						int i = 0;
						// 上传失败时间隔重试，最多重试 10 次
						while (true) {
							if (!UpdatePersonInfoUtil.update(FeatureSettingFragment.this, true)) {
								try {
									Thread.sleep(21000);
								} catch (Exception e) {
								}
								i++;
								if (i > 10) break;
							} else break;
						}
						// The T9 index is set up here if it was not yet, whether or not the upload
						// succeeded.
						if (!T9.get().isInit()) T9.get().init();

						updateLastUpdatePeronTime();
						// i ≤ 10 means some attempt succeeded, so "update" is sent. Eleven
						// failures leave i at 11, so "" is sent.
						mHandler.obtainMessage(OPERATION_DISM_LOADING, i <= 10 ? "update" : "").sendToTarget();
					}
				}.start();
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
	}

	// 刷新接收图片开关的显示

	private void initPhotoReceiverUI() {
		// Each refresh also logs a tracking event with the current state, including the first call
		// from initDatas.
		if (Cache.isEnablePhotoReceiver()) {
			((ImageView) findViewById(R.id.iv_call_remind)).setImageResource(R.drawable.check_on);
			TrackUtil.traceEvent(this, "settings_call", getString(R.string.open_status));
		} else {
			((ImageView) findViewById(R.id.iv_call_remind)).setImageResource(R.drawable.check_off);
			TrackUtil.traceEvent(this, "settings_call", getString(R.string.close_status));
		}

	}

	private void doQuitWorkplace(boolean isComanyOrNot) {
		// true comes from a "COMPANY" network type and shows the blocking notice; any other type
		// opens the quit screen.
		if (isComanyOrNot) {
			showCompanyDialog();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, QuitWorkPlaceActivity.class);
			this.startActivity(intent);
		}
	}

	private void doJudgeCompany() {
		User u = UserPrefs.getUser();
		// Without a user id there is nothing to query, so an error toast is shown and no request
		// is sent.
		if (u == null || u.getId() == null || TextUtils.isEmpty(u.getId())) {
			ToastUtils.showMessage(this, getString(R.string.occuer_error));
			return;
		}

		// A local dialog, separate from mProgressDialog; both callbacks cancel it.
		final ProgressDialog dialog = DialogFactory.getProgressDlg(this, AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();
		HttpClientKDCommonGetPacket packet = AccountBusinessPacket.showUser(u.getId());
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket resultPacket) {
				dialog.cancel();
				// optString returns "" for a missing key, so a reply without the field counts as
				// non-company and opens the quit screen.
				String defaultNetworkType = resultPacket.mJsonObject.optString("defaultNetworkType");
				boolean defaultNetworkTypeBoolea = "COMPANY".equalsIgnoreCase(defaultNetworkType);
				doQuitWorkplace(defaultNetworkTypeBoolea);
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket errorPacket, AbsException err) {
				dialog.cancel();
				ToastUtils.showMessage(FeatureSettingFragment.this, getString(R.string.occuer_error));
			}
		});
	}

	private void showCompanyDialog() {
		// Built once with a confirm button that has no listener, so that button only closes it.
		if (companyDialog == null) {

			companyDialog = new AlertDialog.Builder(this).setTitle(R.string.reminder).setMessage(R.string.cannot_exit_company).setPositiveButton(R.string.confirm, null).create();
		}
		companyDialog.show();
	}

	private boolean isTeamAccount() {
		// Returns true when the stored master account JSON has an "id" different from the current
		// user's id. A blank value or unparsable JSON gives false. If "id" is missing, optString
		// gives "", which counts as different from any non-empty user id.
		String appMaster = AppSPConfigModule.getInstance().getSaveMasterAccount();
		if (!com.melvenix.android.util.StringUtils.isBlank(appMaster)) {
			try {
				JSONObject json = new JSONObject(appMaster);
				String master = json.optString("id");
				if (!Me.get().id.equals(master)) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
