package com.dornemex.emp.shell;

/**
 * 运行模式定义 
 */
public final class ShellMode {
	/**
	 * 原生模式
	 */
	public static final int NATIVE_MODE = 0;
	
	/**
	 * WEB模式：应用直接访问URL地址的模式;
	 */
	public static final int WEB_MODE_LOAD_URL = 1;
	
	/**
	 * 混合模式，WebView和Native共享
	 */
	public static final int WEB_MODE_LOAD_MIXED = 2;
	
	
	/**
	 * WEB模式，直接使用<Assets>目录下的HTML文件
	 */
	public static final int WEB_MODE_LOAD_APK_INNER = 3;
}
