/*
 * Holds process-wide storage paths, file-service endpoint constants, invite texts and a few
 * persisted settings. A static initializer runs once on first use of the class. It reads the
 * application context, fixes the private database root and the shared data root, derives the media
 * folders from the shared root and creates the voice and image folders. Per-user database paths
 * are computed on demand from the current open id and person id. Settings are read and written
 * through the shell parameter module or the app preference module.
 */
package com.dornemex.eas.eclite.commons;

import android.content.Context;

import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;

/**
 * 上下文动态参数类。
 * 
 * 
 */
public class ECContextParameter {
	public static String RELEASE_ROOT_DIRECTORY;
	
	public static String ROOT_DIRECTORY ;

	public static String VOICE_PATH_DEPREATED;
	public static String VOICE_PATH;

	public static String IMAGE_PATH;
	public static String ORIGIN_IMAGE_PATH;
	public static String FILE_PATH;
	public static String HEADER_PATH;
	/**
	 * 标签最多字数
	 */
	public static final int TAG_MAX_SIZE = 10;
	public static final int SIGN_PERSON_MAX_SIZE = 30;
	public static final int SING_ORG_MAX_SIZE = 50;
	
	static
	{
		Context ctx = AndroidUtils.appCtx();
		Context context = AndroidUtils.appCtx();
		// getDir returns the app-private "db" folder, creating it if needed; the trailing
		// separator lets getDbPath append the ids directly.
		RELEASE_ROOT_DIRECTORY = context.getDir("db", Context.MODE_PRIVATE).getPath() + File.separator;
		ROOT_DIRECTORY = ShellContextParamsModule.getInstance().getAppDataDir() + File.separator;
		
		// Each media path hangs off ROOT_DIRECTORY with no trailing separator; VOICE_PATH points
		// at the "msg" folder, while "voice" is kept as a separate value.
		VOICE_PATH_DEPREATED = ROOT_DIRECTORY + "voice";
		VOICE_PATH = ROOT_DIRECTORY + "msg";
		IMAGE_PATH = ROOT_DIRECTORY + "image";
		ORIGIN_IMAGE_PATH = ROOT_DIRECTORY + "originImage";
		FILE_PATH = ROOT_DIRECTORY + "downfile";	
		HEADER_PATH = ROOT_DIRECTORY + "headers";
		

		// Only the voice and image folders are created eagerly; the other media paths are just
		// strings at this point.
		File dirPath = new File(VOICE_PATH);
		if(!dirPath.exists()) {
			dirPath.mkdirs();
		}
		dirPath = new File(IMAGE_PATH);
		if(!dirPath.exists())
		{
			dirPath.mkdirs();
		}
		
		

		//当前查询到附近的人数
		NearPeopleCount = 0;
		
		//默认是保存到本地
		localCache = true;
		// These assignments run before the declarations of NearPeopleCount, localCache and
		// shellContext further down; since those declarations have no initializers, the values set
		// here are kept.
		shellContext = ShellContextParamsModule.getInstance();
	}
	
	/**
	 * 文件服务地址
	 */
	public static final String FILE_SERVICE_URL = "http://cloud.vendor.example/api/";
	/**
	 * The endpoint paths carry no leading slash, so appending one to FILE_SERVICE_URL, which ends
	 * in a slash, gives a single separator.
	 */
	public static final String FILE_SERVICE_COLLECTFILE = "kdrive/collectFile";

	public static final String FILE_SERVICE_DOWNLOAD = "kdrive/getShareLinkFile";

	public static final String FILE_SERVICE_VALIDATETOKEN = "auth/validateToken";
	public static final String FILE_SERVICE_GETTOKEN = "thirdpart/getTokenByXT";
	public static final String FILE_SERVICE_CHECKFILE = "kdrive/checkFile";
	public static final String FILE_SERVICE_GETFILELIST = "kdrive/getList";
	public static final String FILE_SERVICE_DELETEFILE = "kdrive/delFile";

	/**
	 * 邀请短信模版
	 */
	public static final String INVITED_SMS_CONTENT = "我是%s，用示例通的通讯录功能查找到你，并给你留了一个口讯。示例通可以快速查找同事的联系方式，并免费发送语音信息。挺方便的。推荐你也安装试试！安装地址：http://mcloud.vendor.example/3gol/xtsetup.jsp";
	
	public static final String INVITED_SMS_CONTENT_DIALOG = "亲，%s 尚未使用该应用，赶快邀请TA吧";


	public static String getHeaderPicPath() {
		return shellContext.getAppDataDir() + File.separator + "headers" + File.separator;
	}

	public static String getDbPath() {
		// For example, open id "o1" and person id "p1" give the db root followed by "o1/p1/" on
		// Android, where the separator is "/".
		return RELEASE_ROOT_DIRECTORY + DfineAction.currentOpenId + File.separator + DfineAction.currentPersonId + File.separator;
	}

	public static String getDBName() {
		// The name is the MD5 of the same open-id/person-id pair, so each pair of ids maps to its
		// own database name.
		return MD5.toMD5(DfineAction.currentOpenId + File.separator + DfineAction.currentPersonId);
	}

	public static String getOpenIdPath() {
		return ROOT_DIRECTORY + DfineAction.currentOpenId + File.separator;
	}

	public static boolean loadRootDirectoryPath() {
		// Returns false only when both ids are blank; if either is set, the folder from getDbPath
		// is created, including any missing parents.
		if (StringUtils.isBlank(DfineAction.currentPersonId)) {
			if (StringUtils.isBlank(DfineAction.currentOpenId)) {
				return false;
			}
		}
		File tmp = new File(getDbPath());
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		return true;
	}

	public static void setNearPeopleCount(int count) {
		NearPeopleCount = count;
	}

	public static int getNearPeopleCount() {
		return NearPeopleCount;
	}

	public static void setLocalCache(boolean b) {
		localCache = b;
	}

	/**
	 * @return 是否是本地缓存
	 */
	public static boolean islocalCache() {
		return localCache;
	}

	private static int NearPeopleCount;
	private static boolean localCache;
	public static int getDynamic_home_show_tab() {
		// Stored in the shell module's local parameters under the same key the setter writes.
		return shellContext.fecthLocalInt("dynamic_home_show_tab");
	}

	public static void setDynamic_home_show_tab(int dynamic_home_show_tab) {
		shellContext.putLocalParam("dynamic_home_show_tab", dynamic_home_show_tab);
	}

	public static String getDynamic_searchSummary() {
		return shellContext.fetchLocalString("dynamic_searchSummary");
	}

	public static void setDynamic_searchSummary(String dynamic_searchSummary) {
		shellContext.putLocalParam("dynamic_searchSummary", dynamic_searchSummary);
	}

	public static boolean getDynamic_hasOrgPermission() {
		return true;
	}

	public static void setDynamic_hasOrgPermission(boolean dynamic_hasOrgPermission) {
		shellContext.putLocalParam("dynamic_hasOrgPermission", dynamic_hasOrgPermission);
	}

	static ShellContextParamsModule shellContext;

	public static boolean isManualShown() {
		// Kept in the app preference module rather than the shell module, under the key
		// "manualShown".
		return AppSPConfigModule.getInstance().fetchBoolean("manualShown");
	}

	public static void setManualShown(boolean isShown) {
		AppSPConfigModule.getInstance().putBoolean("manualShown", isShown);
	}
}
