/*
 * Copies connectivity changes into RuntimeConfig and, when a connection is available, drives
 * automatic Wi-Fi sign-in and a check of offline sign records. On a connectivity-change broadcast
 * it records whether any network is up, whether the Wi-Fi radio is on, and the network type,
 * values that the incoming-call lookup reads. With a logged-in account it may trigger a start or
 * end sign through WifiAutoSignManager, whose listener stores the result in UserPrefs and posts a
 * notification.
 */
package com.melvenix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.push.PushUtils;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.WifiAutoSignManager;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.Date;

public class NetCheckReceiver extends BroadcastReceiver {
	private static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private WifiAutoSignManager wifiAutoSignManager;
	Boolean aActivity = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(netACTION)) {// 如果是网络状态改变

			this.wifiAutoSignManager = WifiAutoSignManager
					.getWifiAutoSignInstance(context.getApplicationContext());
			// EXTRA_NO_CONNECTIVITY is true when no network is left; a missing extra defaults to
			// false and is treated as connected.
			boolean nConnFlag = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (nConnFlag) { // 需要判断是否有网络连接（如果可用则为false or 不可用为true），

				aActivity = true;
				RuntimeConfig.setNetworkAvailable(false);

			} else {
				aActivity = false;
				RuntimeConfig.setNetworkAvailable(true);
				
				WifiManager wifi = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// isWifiEnabled reports whether the Wi-Fi radio is on, and that is what
				// RuntimeConfig stores as the Wi-Fi flag.
				boolean isNetWifi = wifi.isWifiEnabled();
				
				RuntimeConfig.setNetWifi(isNetWifi);

				String netType = AndroidUtils.checkNetType(context);
				RuntimeConfig.setNetType(netType);

				
				if(AccountUtil.hasLoginedAccount()){
					
					// 设置WIFI自动打卡监听
					if (Utils.isWifiAutoEnable()
							&& UserPrefs.getIsOpenWifiSign()
							&& !wifiAutoSignManager.getIsSignIng()) {
						// The listener is installed before either sign call, so the result of that
						// call reaches it.
						setWifiAutoSignListener();
						// The end-of-work window is checked first. A start sign is tried only
						// outside that window, when Wi-Fi is on and the start window applies.
						if (wifiAutoSignManager.isOnSettingTime(1)) {
							wifiAutoSignManager.autoSignOnEnd();
						} else if (isNetWifi
								&& wifiAutoSignManager.isOnSettingTime(0)) {
							wifiAutoSignManager.autoSignOnStart();
						}
					}

					// 检测手机签到失败情况：
					if (!wifiAutoSignManager.getIsSendIng()) {
						// This runs only when no send is in progress, so repeated reconnects do
						// not start overlapping sends.
						wifiAutoSignManager.getSignOfflineList();
					}
					
				}
				

				// Push login runs on every reconnect, whether or not an account is logged in.
				PushUtils.userLogin();
			}

		}
	}

	/**
	 * On result code 18 the listener records today's date as the start sign day. On code 19 it
	 * records a full timestamp as the end sign time and raises the end count by one, for example
	 * from 2 to 3. Both codes post the same notification, and other codes are ignored. Failure
	 * code 52 resets the cache time to 0.
	 */
	private void setWifiAutoSignListener() {
		wifiAutoSignManager
				.setWifiAutoSignListener(new WifiAutoSignManager.AutoSignListener() {

					@Override
					public void OnSuccess(int resultCode, String successInfo) {
						switch (resultCode) {
						case 18:
							// 记录上班自动打卡时间
							UserPrefs
									.setWifiAutoSignTimeOnStart(DateUtil
											.date2String(new Date(),
													DateUtils.DATE_FORMAT_DAY));
							wifiAutoSignManager
									.sendWifiAutoSignNotification("系统已经帮你WIFI自动签到了，点进去看看");
							break;
						case 19:
							// 记录下班自动打卡时间
							UserPrefs.setWifiAutoSignTimeOnEnd(DateUtil
									.date2String(new Date(),
											DateUtils.DATE_FORMAT));
							UserPrefs
									.setWifiAutoCountOnEnd(UserPrefs
											.getWifiAutoCountOnEnd() + 1);
							wifiAutoSignManager
									.sendWifiAutoSignNotification("系统已经帮你WIFI自动签到了，点进去看看");
							break;
						default:
							break;
						}

					}

					@Override
					public void OnFail(int errorCode, String errorMessage) {
						switch (errorCode) {
						case 52:
							UserPrefs.setWifiAutoCacheTime(0L);
							break;
						default:
							break;
						}

					}

				});
	}

}
