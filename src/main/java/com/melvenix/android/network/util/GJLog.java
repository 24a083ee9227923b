/*
 * Wraps android.util.Log so that each level (debug, error, warn, verbose, info) is written only
 * while its own switch is on. setDebug turns every switch, and LOG_CT, on or off in one call.
 */
package com.melvenix.android.network.util;

import android.util.Log;

public class GJLog {

	/**
	 * Master default. Each per-level switch copies its value once, when the class is initialized,
	 * so a later assignment to LOG_CT alone changes no level; use setDebug instead.
	 */
	public static boolean LOG_CT = true;
	public static boolean LOG_D_CONTROL = LOG_CT;
	public static boolean LOG_E_CONTROL = LOG_CT;
	public static boolean LOG_W_CONTROL = LOG_CT;
	public static boolean LOG_V_CONTROL = LOG_CT;
	public static boolean LOG_I_CONTROL = LOG_CT;

	public static final boolean WRITE_TO_FILE = false;
	public static final String DEBUG_FILE_NAME = "GJLog.log";

	public static void setDebug(boolean debug) {
		// The chained assignment runs right to left and gives all six flags the same value.
		LOG_D_CONTROL = LOG_E_CONTROL = LOG_W_CONTROL = LOG_V_CONTROL = LOG_I_CONTROL = LOG_CT = debug;
	}

	public static void i(String tag, String msg) {
		if (LOG_I_CONTROL) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_E_CONTROL) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG_E_CONTROL) {
			Log.e(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_D_CONTROL) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (LOG_V_CONTROL) {
			Log.v(tag, msg);
		}
	}

	public static void w(String tag, Throwable tr) {
		if (LOG_W_CONTROL) {
			Log.w(tag, tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (LOG_W_CONTROL) {
			Log.w(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_W_CONTROL) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Writes through e at error level, so nothing is logged while LOG_E_CONTROL is off.
	 */
	public static void PrintMemoryError(String Tag) {
		if (LOG_E_CONTROL) {
			// Each byte count is cast to float before it is divided by 1024*1024, so it prints as
			// fractional MB: 268435456 prints as 256.0, and 100000000 as about 95.36743.
			e(Tag,
					"ThreadID:"
							+ Thread.currentThread().getId()
							+ " maxMemory:"
							+ (float) Runtime.getRuntime().maxMemory() / (1024 * 1024)
							+ "MB totalMemory:"
							+ (float) Runtime.getRuntime().totalMemory() / (1024 * 1024)
							+ "MB freeMemory:"
							+ (float) Runtime.getRuntime().freeMemory() / (1024 * 1024) + "MB");
		}
	}
}
