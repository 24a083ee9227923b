/*
 * Catches uncaught exceptions process-wide, reports each one through TrackUtil, then passes it to
 * the handler that was installed before. getInstance creates the single instance on first use and
 * captures the previous default handler; startWork must then be called to install it.
 * recordException appends exception details to a log file.
 */
package com.melvenix.android.util;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CrashException implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	private static CrashException mInstance;
	/**
	 * Default handler present when the instance was created, kept so crashes still reach it after
	 * reporting.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void startWork() {
		// Installs itself only when a previous default handler existed.
		if (mDefaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public static CrashException getInstance() {
		if (mInstance == null) {
			mInstance = new CrashException();
		}
		return mInstance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			handlerException(thread, ex);
		}
		// Forwarding after the report keeps the usual crash handling in place.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void handlerException(Thread thread, Throwable ex) {
		if (ex != null) {
			TrackUtil.reportError(MelvenixApplication.getContext(), ex);
		}

	}

	private static void recordException(String fileName, String message,String className, StackTraceElement[] stack) {
		String path = FileUtils.SDCARD_ROOT_STORE_DIR;
		if (!TextUtils.isEmpty(path)) {
			try {
				// Opens in append mode, so each record follows earlier ones; every stack-frame
				// line gets the same timestamp, and a dashed line closes the block.
				OutputStream os = new FileOutputStream(path + File.separator+ fileName, true);
				Writer mWriter = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				String time = DateUtils.getFormatTime();
				mWriter.write("exception("+time+")in class("+className+")\r\n");
				mWriter.write("message:"+message+"\r\n");
				if (stack != null && stack.length > 0) {
					for (int i = 0; i < stack.length; i++) {
						mWriter.write(time);
						mWriter.write("    ");
						mWriter.write(stack[i].toString());
						mWriter.write("\r\n");
					}
				}
				mWriter.write("------------------------------------------------\r\n");
				// The writer is flushed and the file descriptor synced so the record reaches
				// storage before closing; any I/O error is only printed.
				mWriter.flush();
				((FileOutputStream) os).getFD().sync();
				mWriter.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
