/*
 * Wraps android.util.Log so that nothing is logged until setDebug(true) is called; the flag is off
 * by default. Each method returns Log's result when logging and 0 otherwise.
 */
package com.melvenix.android.util;

import android.util.Log;

/*
 * Log工具类
 */
public class KLog {
	private KLog() {
	}

	private static boolean isDebug = false;// 是否需要打印debug信息

	public static void setDebug(boolean debug) {
		KLog.isDebug = debug;
	}

	public static int v(String tag, String msg) {
		return (isDebug ? Log.v(tag, msg) : 0);
	}

	public static int d(String tag, String msg) {
		return (isDebug ? Log.d(tag, msg) : 0);
	}

	public static int i(String tag, String msg) {
		return (isDebug ? Log.i(tag, msg) : 0);
	}

	public static int w(String tag, String msg) {
		return (isDebug ? Log.w(tag, msg) : 0);
	}

	public static int e(String tag, String msg) {
		return (isDebug ? Log.e(tag, msg) : 0);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return (isDebug ? Log.e(tag, msg, tr) : 0);
	}

}
