/*
 * Starts the incoming-call service for each broadcast this receiver gets, after reading the
 * auto-push preference.
 */
package com.melvenix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.data.prefs.UserPrefs;

public final class MelvenixBootReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "MelvenixBootReceiver";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		intent.getAction();
		
		Boolean isAutoPushSetting = UserPrefs.isAutoPush();
		if(isAutoPushSetting){
		}
		startCallinService();
	}

	/**
	 * Uses the context saved in onReceive, so it can run only after that field is set.
	 */
	private void startCallinService() {
			IncomingService.startService(mContext);
	}
}
