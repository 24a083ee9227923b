/*
 * Reacts to connectivity-change broadcasts and one app-specific connect-success action by logging
 * the new state, passing it to Agora and rebroadcasting a net_state intent for other components.
 */
package com.dornemex.eas.eclite.support.net.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

public class NetworkStateReceiver extends BroadcastReceiver {

	public static final String TAG = NetworkStateReceiver.class.getSimpleName();

	private static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private boolean isConnected;

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();
		// Both actions match case-insensitively; intent.getAction() must not be null here, or
		// equalsIgnoreCase throws.
		if (action.equalsIgnoreCase(ANDROID_NET_CHANGE_ACTION) || action.equalsIgnoreCase("com.dornemex.network.connect.success")) {
			LogUtil.i(TAG, "[" + action + "]" + "网络状态改变.");
			isConnected = AndroidUtils.System.isNetworkAvailable();
			Agora.setNetworkStatus(isConnected);
			if (!AndroidUtils.System.isNetworkAvailable()) {
				LogUtil.i(TAG, "没有网络连接.");
			} else {
				LogUtil.i(TAG, "网络连接成功.");
			}
			// Sent for each matching action, whether the network is available or not.
			context.sendBroadcast(new Intent("com.dornemex.xt.net_state"));
		}

	}

	/**
	 * Static, so callers can check availability without a receiver instance.
	 */
	public static Boolean isNetworkAvailable () {
		return AndroidUtils.System.isNetworkAvailable();
	}
}
