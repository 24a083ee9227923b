/*
 * Holds the login session in static fields shared across the whole process: the current user,
 * timeline, network path and type, counters, version info, connectivity flags and token pairs.
 * init() loads the user and network from UserPrefs, cancels queued HTTP work, points HttpManager
 * at "/" plus the network and clears the group cache. reset() blanks the session fields on logout.
 * Tokens are set in two stages: a temporary pair and temporary network are filled first, then
 * copyToken() promotes them to the active fields and saves them.
 */
package com.melvenix.android.config;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.Network;
import com.melvenix.android.domain.User;
import com.melvenix.android.domain.Version;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.model.Group;

/**
 * 系统运行时的配置项
 */
public class RuntimeConfig  {


	/**
	 * Created by init() and reset(), and lazily by getCount() if it is still null.
	 */
	private static Count count;
	private static String current_timeline;
	private static User user;
	private static Version version;
	
	
	/**
	 * Read once, when the class is first loaded, from the application context; after that it
	 * changes only through setNetWifi or setNetType("wifi").
	 */
	private static  boolean netWifi = AndroidUtils.isWifiConnected(AndroidUtils.appCtx());
	/**
	 * 网络情况
	 */
	private static boolean networkAvailable = true;

	/**
	 * Free-form label; only the exact value "wifi" does anything beyond being stored.
	 */
	private static String netType = "unknow";

	/**
	 * 是否在后台
	 */
	private static boolean onBackgroup = false;

	/**
	 * Network path segment; HttpManager receives it with a leading "/".
	 */
	private static String network = "";
	private static String currentNetworkName;
	private static String currentNetworkType;
	private static long unreadMessage = 0;

	private static Network  nw;



	/**
	 * The flag passed here is not read by init(boolean).
	 */
	public static void init() {
		init(false);
	}

	/**
	 * Both engine queues are cancelled before any state for the new session is loaded.
	 */
	public static void init(boolean isDefault) {
		cancelAllThread();
		user = UserPrefs.getUser();
		current_timeline = UserPrefs.getCurrentTimeline();
		// With no stored user, the name and type become null and the network falls back to "".
		currentNetworkName = user != null ? user.getCompanyName() : null;
		currentNetworkType = user != null ? user.getDefaultNetworkType():null;
		// A non-empty network saved in UserPrefs wins over the user's domain. For example, a
		// stored "abc" sends "/abc" to HttpManager; an empty stored value with user domain "xyz"
		// sends "/xyz"; no user at all sends "/".
		if(UserPrefs.getNetwork()!=null&&!Utils.isEmptyString(UserPrefs.getNetwork()))
		{
			network = UserPrefs.getNetwork();
		}
		else
		{
			network = user != null?user.getUserDomain():"";

		}
		
		// A fresh Count replaces the counters from the previous session.
		count = new Count();
		HttpManager.getInstance().setNetWork("/" + network);
		// Connectivity is re-read here, but netWifi is not refreshed.
		setNetworkAvailable(AndroidUtils.isNetworkConnected(AndroidUtils.appCtx()));
		
		Group.clearGroupCache();
		
		setUnreadMessage(0L);
	}

	public static void cancelAllThread() {
		HttpManager.getInstance().getSerialEngineManager().cancelAll();
		HttpManager.getInstance().getConcurrentEngineManager().cancelAll();
	}

	/**
	 * Clears the user, network fields, counters and active token pair. The temporary tokens,
	 * tmpNetwork, nw, version, connectivity flags and unread count keep their values, and
	 * HttpManager's path is left unchanged.
	 */
	public static void reset() {
		user = null;
		current_timeline = null;
		currentNetworkName = null;
		currentNetworkType = null;
		network = "";
		count = new Count();
		token ="";
		tokenSecret = "";
	}

	public static boolean isNetWifi() {
		return netWifi;
	}



	public static void setNetWifi(boolean netWifi1) {
		netWifi = netWifi1;
	}



	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}

	public static void setNetworkAvailable(boolean networkAvailable1) {
		networkAvailable = networkAvailable1;
	}

	public static String getNetType() {
		return netType;
	}

	/**
	 * Only "wifi" sets netWifi to true; any other value leaves netWifi unchanged.
	 */
	public static void setNetType(String netType1) {
		netType = netType1;
		if ("wifi".equals(netType1))
			setNetWifi(true);
	}

	public static boolean isOnBackgroup() {
		return onBackgroup;
	}

	public static void setOnBackgroup(boolean onBackgroup1) {
		RuntimeConfig.onBackgroup = onBackgroup1;
	}


	/**
	 * Creates an empty Count on demand, so this getter never returns null.
	 */
	public static Count getCount() {
		if(count==null){
			count = new Count();
		}
		return count;
	}


	public static void setCount(Count count) {
		RuntimeConfig.count = count;
	}

	public static String getCurrent_timeline() {
		return current_timeline;
	}


	public static void setCurrent_timeline(String current_timeline) {
		RuntimeConfig.current_timeline = current_timeline;
	}

	public static User getUser() {
		return user;
	}


	public static void setUser(User user) {
		RuntimeConfig.user = user;
	}

	public static String getCurrentNetworkName() {
		return currentNetworkName;
	}


	public static void setCurrentNetworkName(String currentNetworkName) {
		RuntimeConfig.currentNetworkName = currentNetworkName;
	}


	public static String getCurrentNetworkType() {
		return currentNetworkType;
	}


	public static void setCurrentNetworkType(String currentNetworkType) {
		RuntimeConfig.currentNetworkType = currentNetworkType;
	}
	
	/**
	 * 判断是否存在新版本
	 * @return
	 */
	public static boolean hasNewVersion() {
		// Returns false while no version has been set.
		return version != null && version.isHaveNewLevel;
	}

	public static Version getVersion() {
		return version;
	}


	public static void setVersion(Version version) {
		RuntimeConfig.version = version;
	}


	public static String getNetwork() {
		return network;
	}


	public static void setNetwork(String mNetwork) {
		
		network = mNetwork;
	}
	

	
	public static Network getNw() {
		return nw;
	}


	/**
	 * Also copies the network's name and type into the fields that isCompany, isTeam and
	 * isCommunity read; nw1 must not be null.
	 */
	public static void setNw(Network nw1) {
		nw = nw1;
		setCurrentNetworkName(nw1.name);
		setCurrentNetworkType(nw1.type);
	}

	/**
	 * 用户所在的网络是否为公司
	 * @return
	 */
	public static boolean isCompany() {
		// The comparison ignores case, so "company" matches; a null type gives false.
		return ("COMPANY").equalsIgnoreCase(currentNetworkType);
	}
	
	/**
	 * 用户所在的网络是否为团队
	 * @return
	 */
	public static boolean isTeam() {
		return ("TEAM").equalsIgnoreCase(currentNetworkType);
	}
	
	/**
	 * 用户所在的网络是否为社区
	 * @return
	 */
	public static boolean isCommunity() {
		return ("COMMUNITY").equalsIgnoreCase(currentNetworkType);
	}
	
	
	/**
	 * 立即更新延时
	 */
	public static void setCountNow(){
		// Uses the count field directly rather than getCount(), so it expects init(), reset() or
		// getCount() to have created one.
		count.setLatestGroupMsgDate(0);
	}
	
	public static long getUnreadMessage() {
		return unreadMessage;
	}


	public static void setUnreadMessage(long unreadMessage) {
		RuntimeConfig.unreadMessage = unreadMessage;
	}
	
	/**
	 * Active token pair: replaced by copyToken() and set back to "" by reset().
	 */
	private static  String token="";
	
	private static String tokenSecret="";
	
	public static String getToken() {
		return token;
	}


	public static void setToken(String token) {
		RuntimeConfig.token = token;
	}


	public static String getTokenSecret() {
		return tokenSecret;
	}
	public static void setTokenSecret(String tokenSecret) {
		RuntimeConfig.tokenSecret = tokenSecret;
	}
	
	/**
	 * 在授权之前获取 tempToken 等待授权回调 交换token
	 */
	private static  String tmpToken="";
	private static  String tmpTokenSecret="";
	
	public static String getTmpToken() {
		return tmpToken;
	}


	public static void setTmpToken(String tmpToken) {
		RuntimeConfig.tmpToken = tmpToken;
	}


	public static String getTmpTokenSecret() {
		return tmpTokenSecret;
	}


	public static void setTmpTokenSecret(String tmpTokenSecret) {
		RuntimeConfig.tmpTokenSecret = tmpTokenSecret;
	}
	
	/**
	 * 交换token
	 */
	public static void copyToken(){
		// Promotes all three temporary values, then saves them together through UserPrefs. The
		// temporary fields keep their values, and HttpManager's path is not updated here.
		token = tmpToken;
		tokenSecret = tmpTokenSecret;
		network = tmpNetwork;
		UserPrefs.setTokenAndNetworkId(token, tokenSecret, network);
	}
	
	private static String tmpNetwork="";



	public static String getTmpNetwork() {
		return tmpNetwork;
	}


	public static void setTmpNetwork(String tmpNetwork) {
		RuntimeConfig.tmpNetwork = tmpNetwork;
	}
    
	/**
	 * Public fields that other classes read and write directly, with no accessors.
	 */
	public static long pushReceiverTime = 0;
	/**
	 * 当前activity是否可见
	 */
	public static boolean activityVisible = false;
	/**
	 * 标记注册验证后，是否刚刚创建一个企业
	 */
	public static boolean isJustCreateEnterprise = false;

}
