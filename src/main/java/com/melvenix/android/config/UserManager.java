/*
 * Logs the user out in one pass: it clears stored preferences, stops the sign reminder and the
 * unread-count service, and drops HttpManager's auth consumer and network path. It then resets
 * RuntimeConfig, wipes the database tables and the Network cache, marks the app logged out, and
 * finally notifies push.
 */
package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Network;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.push.PushUtils;
import com.melvenix.android.service.GetUnreadService;
import com.melvenix.android.service.SignRemind_Receiver;

public class UserManager {
	public static void logoutUser(Context context)
	{
		
		UserPrefs.clear();
		SignRemind_Receiver.stopSignReminder(context);
		GetUnreadService.stopService(context);
		HttpManager.getInstance().setAuthConsumer(null);
		HttpManager.getInstance().setNetWork("");
		RuntimeConfig.reset();
		MelvenixDbBuilder.clearAllTable();
		Network.CACHE.clear();
		AppPrefs.setIs_login(false);
		PushUtils.userLogOut();
	}
}
