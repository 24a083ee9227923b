/*
 * Holds the server address settings in static fields that are filled once when the class loads.
 * Each field comes either from the private-server values in AppPrefs or from the manifest
 * meta-data and BuildConfig defaults. The getters build URLs from these fields, so reassigning ip,
 * port or isHttps changes every later URL. Loading the class may call readMetaData, which needs
 * the context held by MelvenixApplication, so the class must not be loaded before that context is
 * set.
 */
package com.melvenix.android.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.client.BuildConfig;

/**
 * 微博（snsapi）服务器及长连接的地址配置
 * 说明：主机地址读取 AndroidManifest 中的 meta-data（MelveNixHost），端口与协议取 BuildConfig；
 * 在登录页设置了私有服务器（AppPrefs）时改用其设置
 */
public class MelvenixConfiguration {

	//OAuth 应用标识
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

	public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	//分享使用的 appkey
	public static final String SHARE_KEY = "YOUR_SHARE_KEY";

	//升级通知的ID
	public static final int notification_ID_FOR_UPGRADE = 0x1001;

	//服务器主机（不含协议与端口）；登录页设置了私有服务器时用其设置
	public static String ip = isPrivateServer() ? AppPrefs.getPrivateServerInfosMelvenixIP() : readMetaData("MelveNixHost");

	/**
	 * Like ip, this is evaluated once at class load. Each field checks the server type separately,
	 * so they reflect the setting as it stood at that moment.
	 */
	public static int port = isPrivateServer() ? AppPrefs.getPrivateServerInfosMelvenixPort() : BuildConfig.port;

	public static boolean isHttps = isPrivateServer() ? AppPrefs.getPrivateServerInfosMelvenixIsHttps() : BuildConfig.isHttps;

	/**
	 * @return 服务器根地址，如 http://host:port
	 */
	public static String getMelveNixIp() {
		return (isHttps ? "https://" : "http://") + ip + ":" + port;
	}

	/**
	 * @return 页面与图片资源的根地址
	 */
	public static String getMelveNixAddress() {
		return getMelveNixIp();
	}

	/**
	 * @return 讯通长连接（WebSocket）的根地址，如 ws://host:xtPort
	 */
	public static String getXtSocketIp() {
		// Uses the same ip as the HTTP address but always takes the port and the TLS flag from
		// BuildConfig, even for a private server.
		return (BuildConfig.isXtHttps ? "wss://" : "ws://") + ip + ":" + BuildConfig.xtPort;
	}

	/**
	 * @return 分享链接没有图片时使用的默认图标
	 */
	public static String getShareDefaultIcon() {
		return getMelveNixIp() + "/public/images/share_default_icon.png";
	}

	/**
	 * 标记入口是否显示在消息标题栏（否则在待办中）
	 */
	public static boolean isMarkShowAtMsgTitle() {
		// Returns true unless the meta-data value is NO in any letter case. A missing key gives
		// null, which also counts as true.
		return !"NO".equalsIgnoreCase(readMetaData("MarkShowAtMsgTitle"));
	}

	private static boolean isPrivateServer() {
		return AppPrefs.getServerType() == AppPrefs.ServerType_Private;
	}

	/**
	 * Reads a string meta-data entry from the manifest. Returns null when the package lookup fails
	 * or the key is absent.
	 */
	private static String readMetaData(String key) {
		Context context = MelvenixApplication.getContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
