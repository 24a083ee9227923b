/*
 * Runs a push-notification settings screen that shows device and push diagnostics, checks the long
 * connection, restarts the push service, switches between the "baidu" and "xiaomi" push types, and
 * opens a feedback chat. Each restart or switch shows a progress dialog and starts a 40-second
 * timer. The result arrives later through a broadcast on "com.melvenix.android.ui.push.action":
 * the receiver dismisses the dialog on success. If the dialog is still showing when the timer
 * finishes, the attempt is reported as timed out. The text shown in the diagnostic labels is later
 * copied into the feedback message, so the labels double as the feedback payload.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.BaiduPushUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;

public class PushSettingActivity extends MelveNixFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Timeout in milliseconds (40 × 1000 = 40000) shared by the restart timer and both switch
	 * timers.
	 */
	private static final int RECEIVE_DURATION = 40 * 1000;
	private List<PublicAccount> pubAccounts;
	private RelativeLayout layout_pushdesign;
	private TextView tv_pushdesign;
	private TextView tv_pushselect;
	private RelativeLayout layout_apnstatus;
	private RelativeLayout layout_resetpush;
	private TextView tv_device_model;
	private TextView tv_android_version;
	private TextView tv_network_model;
	private TextView tv_client_version;
	private TextView tv_userId;
	private TextView tv_push_belowdesign;
	private TextView tv_channelId;
	private TextView tv_push_feedback;
	private TextView tv_network_status;
	
	private ProgressDialog loadingDialog;
	/**
	 * Each timer is created on first use and reused on later attempts.
	 */
	private TimerUtils reset_timer;//重启服务
	private TimerUtils switch_baidu_timer;//切换百度
	private TimerUtils switch_xiaomi_timer;//切换小米
	
	private boolean baidupush_show = false;//百度切换进行中
	
	/**
	 * Set only by resetPushService, so a "baidu" success broadcast shows the restart toast and
	 * refreshes the channel id only after a manual restart.
	 */
	private boolean handreset_baidupush = false;//是否手动重启了百度推送
	
	/**
	 * Receives the push action broadcasts, whose extras carry a "xiaomi" or "baidu" key set to
	 * "success".
	 */
	private BroadcastReceiver push_setting_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				intent.getAction();
				// The "xiaomi" branch also requires a network connection. A "xiaomi" success while
				// offline falls through to the "baidu" test and, failing that, to the failure
				// toast.
				if ("success".equals(intent.getExtras().getString("xiaomi"))&&DeviceTool.isNetworkConnected(context)) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Updates every label the feedback text reads and records "xiaomi" as the
					// stored push type, so later dialogs and status checks follow the new type.
					tv_pushselect.setText("小米推送");
					tv_push_belowdesign.setText("推送方案:小米推送");
					tv_network_status.setText("长连接状态:小米长连接正常");
					tv_channelId.setText("channeld:"+"null");
					MelvenixPushManager.setPushType("xiaomi");
					ToastUtils.showMessage(context, "切换成功");
				}
				else if ("success".equals(intent.getExtras().getString("baidu"))) {
					// Dismissing here is what stops the pending timer's timeout from firing, since
					// the timer only cancels a dialog that is still showing.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					if (handreset_baidupush) {
						handreset_baidupush = false;
						ToastUtils.showMessage(context, "重启成功");
						tv_channelId.setText("channelId:"+ShellContextParamsModule.getInstance().getBaiduPushChannelId());
					}
					
				} else {
					// Reached for any broadcast without a "success" value under either key,
					// including a "xiaomi" success while the network is down.
					ToastUtils.showMessage(context, "启动失败");
				}

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.push_setting);
		// initViews must run first, because initEvents attaches listeners to the views it looks
		// up.
		initViews();
		initEvents();
	}

	private void initViews() {
		layout_pushdesign = (RelativeLayout) findViewById(R.id.layout_pushdesign);
		tv_pushdesign = (TextView) findViewById(R.id.tv_pushdesign);
		tv_pushselect = (TextView) findViewById(R.id.tv_pushselect);
		layout_apnstatus = (RelativeLayout )findViewById(R.id.layout_apnstatus);
		layout_resetpush = (RelativeLayout) findViewById(R.id.layout_reset_push);
		tv_device_model = (TextView) findViewById(R.id.tv_device_model);
		tv_android_version = (TextView)findViewById(R.id.tv_android_version);
		tv_network_model = (TextView) findViewById(R.id.tv_network_model);
		tv_client_version = (TextView) findViewById(R.id.tv_client_version);
		tv_userId = (TextView) findViewById(R.id.tv_userid);
		tv_push_belowdesign = (TextView)findViewById(R.id.tv_push_belowdesign);
		tv_channelId = (TextView)findViewById(R.id.tv_channelId);
		tv_push_feedback =  (TextView)findViewById(R.id.tv_push_feedback);
		tv_network_status = (TextView)findViewById(R.id.tv_network_status);
		
		// A "baidu" or empty push type is shown as the "baidu" option; any other unrecognised type
		// leaves the layout's default text.
		String push_type = MelvenixPushManager.getPushType();
		if ("baidu".equals(push_type)||MelvenixPushManager.isNullPushType()) {
			tv_pushselect.setText("百度推送");
		}
		else if ("xiaomi".equals(push_type)) {
			tv_pushselect.setText("小米推送");
		}
		
		// Runs after tv_pushselect is set, because the push-plan label copies its text.
		initDeviceInfo();
		
		pubAccounts = Me.getPublicAccounts(this);
	}

	private void initDeviceInfo() {
		//设备类型
		tv_device_model.setText("设备型号:"+AndroidUtils.System.getDeviceModel());
		//安卓版本
		tv_android_version.setText("安卓版本:"+DeviceTool.getSystemVersion());
		//App 版本
		tv_client_version.setText("客户端版本:"+AndroidUtils.System.getVersionName());
		//网络类型
		tv_network_model.setText("网络类型:"+DeviceTool.getNetWorkType(this));
		
		//推送方案:
		tv_push_belowdesign.setText("推送方案:"+tv_pushselect.getText().toString());
		//userId
		tv_userId.setText("userId:" + ShellContextParamsModule.getInstance().getDeviceToken());
		//channelId
		if ("baidu".equals(MelvenixPushManager.getPushType())||MelvenixPushManager.isNullPushType()) {
			// Calling showApnStatus here also shows a toast each time the screen opens, and its
			// return value picks the status wording.
			tv_channelId.setText("channelId:"+ShellContextParamsModule.getInstance().getBaiduPushChannelId());
			if (showApnStatus()) {
				tv_network_status.setText("长连接状态:百度长连接正常");
			}
			else {
				tv_network_status.setText("长连接状态:百度长连接断开");
			}
		}
		else {
			if (showApnStatus()) {
				tv_network_status.setText("长连接状态:小米长连接正常");
			}
			else {
				tv_network_status.setText("长连接状态:小米长连接断开");
			}
		}
		
	}

	private void initEvents() {
		layout_pushdesign.setOnClickListener(this);
		layout_apnstatus.setOnClickListener(this);
		layout_resetpush.setOnClickListener(this);
		tv_push_feedback.setOnClickListener(this);
		// On API 33 and above the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		IntentFilter push_filter = new IntentFilter("com.melvenix.android.ui.push.action");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(push_setting_receiver, push_filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(push_setting_receiver, push_filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The exception is only logged, so destroying the screen does not fail if the receiver
			// is no longer registered.
			this.unregisterReceiver(push_setting_receiver);
		} catch (Exception e) {
			KLog.d("PushSettingActivity", "unregisterReceiver");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_pushdesign:// 选择推送方案
			showSelectPushDesignDialog();
			break;

		case R.id.layout_apnstatus:// 显示长连接状态
			showApnStatus();
			break;

		case R.id.layout_reset_push://重启推送服务
			resetPushService();
			break;
		case R.id.tv_push_feedback://推送反馈
			gotoFeedBackActivity();
			break;
		default:
			break;
		}
	}

	private void showSelectPushDesignDialog() {
		// The two arrays are index-aligned: choice 0 is "xiaomi" and choice 1 is "baidu".
		final String[] arrayPushDesign = { "小米推送", "百度推送" };
		final String[] arrayPushType = {"xiaomi","baidu"};
		
		int select_choice = 0;
		// A "baidu" or null type preselects index 1, and anything else preselects index 0.
		if ("baidu".equals(MelvenixPushManager.getPushType())||MelvenixPushManager.getPushType()==null) {//默认百度推送
			select_choice = 1;
		}
		else {
			select_choice = 0;
		}
		
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("推送方案")
				.setSingleChoiceItems(arrayPushDesign, select_choice,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// With no push type stored, switching is refused with a toast.
								if (MelvenixPushManager.isNullPushType()) {//当前无推送方式，不可切换
									ToastUtils.showMessage(PushSettingActivity.this, "目前无法切换推送方式");
									
								}
								else if (!arrayPushType[which].equals(MelvenixPushManager.getPushType())) {
									// Picking the type already in use does nothing but close the
									// dialog.
									if (which == 0) {
										switchXiaoMiPushService();//切换小米推送
									}
									else {
										switchBaiduPushService();//切换百度推送
									}
								}
								
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();

	}

	/**
	 * Checks the long connection for the current push type by probing port 5287 for "baidu" or an
	 * empty type, or port 5222 for "xiaomi". It updates the status label, shows a toast and
	 * returns whether the port check passed. Any other type returns false with a network-check
	 * toast.
	 */
	private boolean showApnStatus() {
		boolean isConnected = true;
		if ("baidu".equals(MelvenixPushManager.getPushType())||MelvenixPushManager.isNullPushType()) {//不排除推送方式为空
			if (BaiduPushUtils.checkPort(5287)) {
				ToastUtils.showMessage(this, "百度长连接正常");
				tv_network_status.setText("长连接状态:百度长连接正常");
			} else {
				ToastUtils.showMessage(this, "百度长连接断开");
				tv_network_status.setText("长连接状态:百度长连接断开");
				isConnected = false;
			}
		}
		else if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
			if (BaiduPushUtils.checkPort(5222)) {
				ToastUtils.showMessage(this, "小米长连接正常");
				tv_network_status.setText("长连接状态:小米长连接正常");
			} else {
				ToastUtils.showMessage(this, "小米长连接断开");
				tv_network_status.setText("长连接状态:小米长连接断开");
				isConnected = false;
			}
		}
		else {
			isConnected = false;
			ToastUtils.showMessage(this, "请检查您的网络");
		}
		return isConnected;
	}
	
	/**
	 * 重置推送服务
	 */
	private void resetPushService() {
		// Marks this as a manual restart so the receiver's "baidu" branch shows the
		// restart-success toast.
		handreset_baidupush = true;
		loadingDialog = DialogFactory.getProgressDlg(this,"正在重启推送服务，请您稍候");
		loadingDialog.show();
		MelvenixPushManager.registerPush(this);
		MelvenixPushManager.pushStart(this);
		
		if (reset_timer == null) {
			reset_timer = new TimerUtils();
		}
		// If no success broadcast dismisses the dialog within 40000 ms, the dialog is cancelled
		// and a restart-timeout toast is shown.
		reset_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {
			
			@Override
			public void timeOnTick(long seconds) {
			}
			
			@Override
			public void timeOnFinish() {
				if (PushSettingActivity.this.loadingDialog.isShowing()) {
					PushSettingActivity.this.loadingDialog.cancel();
					ToastUtils.showMessage(PushSettingActivity.this, "重启超时");
				}
				
			}
		});
		
	}
	
	/**
	 * 切换小米推送服务
	 */
	private void switchXiaoMiPushService() {
		loadingDialog = DialogFactory.getProgressDlg(this,"正在切换推送方式，请您稍后");
		loadingDialog.show();
		// Registration and resume are started before the timer, so a quick broadcast may dismiss
		// the dialog before the timer begins.
		MelvenixPushManager.SwitchXiaoMiRegisterPush(this);
		MelvenixPushManager.miResumePush(this);
		
		if (switch_xiaomi_timer == null) {
			switch_xiaomi_timer = new TimerUtils();
		}
		switch_xiaomi_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {
			
			@Override
			public void timeOnTick(long seconds) {
			}
			
			@Override
			public void timeOnFinish() {
				if (PushSettingActivity.this.loadingDialog.isShowing()) {
					PushSettingActivity.this.loadingDialog.cancel();
					ToastUtils.showMessage(PushSettingActivity.this, "切换超时");
				}
				
			}
		});
	}
	/**
	 * 切换为百度推送
	 */
	private void switchBaiduPushService() {
		// Set true when a switch starts and cleared only on timeout.
		baidupush_show = true;
		MelvenixPushManager.SwitchBaiduRegisterPush(this);
		MelvenixPushManager.startBaiduService(this);
		loadingDialog = DialogFactory.getProgressDlg(this,"正在切换推送方式，请您稍后");
		loadingDialog.show();
		
		
		if (switch_baidu_timer == null) {
			switch_baidu_timer = new TimerUtils();
		}
		switch_baidu_timer.startTimer(RECEIVE_DURATION, new TimerUtils.TimerListener() {
			
			@Override
			public void timeOnTick(long seconds) {
				if ("xiaomi".equals(MelvenixPushManager.getPushType())) {
					// While the stored type is still "xiaomi", the "baidu" registration is issued
					// a second time when the tick reports 35 seconds.
					if (seconds == 35) {
						MelvenixPushManager.SwitchBaiduRegisterPush(PushSettingActivity.this);
					}	
				}
				
			}
			
			@Override
			public void timeOnFinish() {
				// Same timeout rule as the other timers: only a dialog still showing is cancelled.
				if (PushSettingActivity.this.loadingDialog.isShowing()) {
					PushSettingActivity.this.loadingDialog.cancel();
					baidupush_show = false;
					ToastUtils.showMessage(PushSettingActivity.this, "切换超时");
				}
				
			}
		});
	}

	/**
	 * 跳转到推送反馈界面
	 */
	private void gotoFeedBackActivity() {
		// Opens feedback for the first public account whose id matches "XT-10000", ignoring case.
		// With no match nothing opens, but the feedback_open event is still tracked.
		for (PublicAccount publicAccount : pubAccounts) {
			if (publicAccount.getPublicId().equalsIgnoreCase("XT-10000")) {
				informationFeedBack(publicAccount);
				break;
			}
		}
		TrackUtil.traceEvent(PushSettingActivity.this, "feedback_open");
	}
	
	private void informationFeedBack(PublicAccount pubAccount) {
		// A non-member gets a chat with the account header and title, while a member gets a chat
		// keyed only by the account id. In both cases this screen finishes after starting it.
		if (!pubAccount.isInMember(Me.get().id)){
			gotoChatActivity(pubAccount);
		} else {
			String recieverId=pubAccount.getPublicId();
			gotoManagerGroupChatActivity(recieverId);
		}
	}
	
	public void gotoChatActivity(PublicAccount pubAccount) {
		Intent it = new Intent();
		it.setClass(this, ChatActivity.class);
		it.putExtra("header", pubAccount);
		it.putExtra("title", pubAccount.getName());
		it.putExtra("userId", pubAccount.getPublicId());
		it.putExtra("push_feedback",collectFeedBackInfo());
		startActivityForResult(it, 1);
		finish();
	}
	
	private void gotoManagerGroupChatActivity(String recieverId){
		Intent it = new Intent();
		it.setClass(this, ChatActivity.class);
		it.putExtra("userId", recieverId);
		it.putExtra("push_feedback",collectFeedBackInfo());
		startActivityForResult(it, 1);
		finish();
	}
	
	private String collectFeedBackInfo(){
		// Joins seven label texts with newlines: device model, Android version, client version,
		// push plan, connection status, userId and channel id. The result is whatever those labels
		// currently show.
		String feedbackInfo = tv_device_model.getText().toString() + "\n" + tv_android_version.getText().toString()+"\n"
		+tv_client_version.getText().toString()+"\n"+tv_push_belowdesign.getText().toString()+"\n"+tv_network_status.getText().toString()
		+"\n"+tv_userId.getText().toString()+"\n"+tv_channelId.getText().toString();
		return feedbackInfo;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The right button is hidden, and the left button closes the screen.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle("推送设置");
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PushSettingActivity.this.finish();
			}
		});
	}

}
