/*
 * Shell-wide constants: storage paths resolved once from Environment when the class loads, a
 * kick-off flag name, the logout action path, and the intent action that ShellUtils uses to open
 * the login screen.
 */
package com.dornemex.emp.shell;

import android.os.Environment;

/**
 * My业务容器公共的接口类，此处是shell的常量池定义区
 */
public final class Shell {

	//SDCARD 根目录路径
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * SHELL 应用根目录地址(数据，临时文件保存在此文件夹下)
	 */
	public static final String SHELL_APP_DATA_BASE_DIR = Environment.getExternalStorageDirectory() + "/sdcic";
	/**
	 * Unlike SHELL_APP_DATA_BASE_DIR, this path already ends in a slash, so a file name can be
	 * appended directly.
	 */
	public static final String SHELL_APP_DATA_BASE_DIR_NOT_SD = Environment.getDataDirectory()+"/data/";
	//没有sd卡的时候使用的数据目录
	
	//分享图片时临时保存图片的目录
	public static final String SHELL_SHARE_IMG_PATH = SHELL_APP_DATA_BASE_DIR+"/shareImage";
	
	
	/**
	 * 【用途】掉线标识
	 * 字段：kick_off
	 */
	public static final String KICK_OFF_FLAG = "kick_off";
	
	
	/**
	 * 【用途】EMP注销接口
	 * 字段：/logout.action
	 */
	public static final String EMPServer_LOGOUT_URL = "/logout.action";
	
	
	
	/**
	 * ShellUtils pairs this action with the emp<client id>://embeded URI from genIntentUri, so
	 * callers changing it must keep the receiving intent filter in step.
	 */
	public static final String ACTION_XT_LOGIN = "com.dornemex.xt.xtlogin.embeded";
}
