/*
 * Application subclass that keeps itself and its application context in static fields for global
 * access. It registers the context with AndroidUtils before the parent's setup, then initializes
 * the emoji set.
 */
package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.util.GifExpressionUtil;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 应用入口：在 EContactApplication 的基础上保存全局上下文与运行期标志
 */
public class MelvenixApplication extends EContactApplication {

	private static MelvenixApplication instance;

	private static Context context;

	//设备标识（启动时由 StartActivity 写入）
	public static String deviceId;

	//当前所在网络是否是用户的默认网络（自己的公司圈）
	public static boolean isDefaultNetwork = true;

	public static MelvenixApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		// These are set before super.onCreate so that getInstance and getContext already return
		// values for any code reached from the parent's setup.
		instance = this;
		context = getApplicationContext();
		//EContactApplication.onCreate 先查网络状态再登记上下文，这里先登记
		AndroidUtils.regAppContext(this);
		super.onCreate();
		GifExpressionUtil.initEmoji(this);
	}
}
