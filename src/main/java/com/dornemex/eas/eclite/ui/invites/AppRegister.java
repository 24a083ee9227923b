/*
 * Creates a WeChat API handle for the receiving context and registers the app with it each time
 * this receiver gets a broadcast.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context,Intent intent)
	{

		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context,null);

		api.registerApp("");

	}

}
