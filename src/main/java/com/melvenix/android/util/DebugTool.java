package com.melvenix.android.util;

import android.util.Log;

public class DebugTool {
	public static final String DEBUG_TAG = "Kingdee";
	/**
	 * 判断是否启用DEBUG模式，默认为false
	 */
	public static boolean IS_DEBUG_ENABLE = false;
	/**
	 * 设置是否为DEBUG模式
	 * 
	 * @param isDebug 是否为Debug模式
	 */
	public static void setDebug(boolean isDebug){
		// This is a process-wide static flag. Every logging method below checks it on each call.
		IS_DEBUG_ENABLE = isDebug;
	}

	/**
	 * DEBUG级别的日志记录
	 * 
	 * @param msg
	 *            需要记录的信息
	 */
	public static void debug(String msg) {
		if(IS_DEBUG_ENABLE){			
			Log.d(DEBUG_TAG, msg);
		}
	}
	
	/**
	 * WARN级别的日志记录
	 * 
	 * @param msg
	 *            需要记录的信息
	 */
	public static void warn(String msg) {
		if(IS_DEBUG_ENABLE){	
			Log.w(DEBUG_TAG, msg);
		}
	}

	/**
	 * INFO级别的日志记录
	 * 
	 * @param msg
	 *            需要记录的信息
	 */
	public static void info(String msg) {
		if(IS_DEBUG_ENABLE){	
			Log.i(DEBUG_TAG, msg);
		}
	}

	/**
	 * 输出错误（以WARN级别记录）
	 * 
	 * @param msg
	 *            需要记录的信息
	 * @param ex
	 *            需要记录的异常错误
	 */
	public static void error(String msg, Exception ex) {
		if(IS_DEBUG_ENABLE){	
			// Errors are written at WARN level together with the exception's stack trace.
			Log.w(DEBUG_TAG, msg, ex);
		}
	}


	public static void info(String tag, String msg) {
		if(IS_DEBUG_ENABLE){	
			// A null message is skipped, so nothing is logged for it.
			if(msg!=null){
				Log.i(tag, msg);
			}
		}
	}
}
