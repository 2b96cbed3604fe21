/*
 * A static logging facade over android.util.Log whose level methods run only while isEnableLog is
 * true, and which pass each message on to writeLogToFile after the platform call. The
 * single-argument overloads fill in the shared default tag. The three-argument e is the exception:
 * it always logs, with the stack trace, and bypasses both the flag and the file hook.
 */
package com.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

public class PLog {

	/**
	 * This flag is public and mutable, and every gated level method reads it on each call, so
	 * clearing it at runtime silences them at once.
	 */
	public static boolean isEnableLog = true;
	private static boolean isEnableWrite;
	static String tag = "CatDog CC";

	public static void d(String tag, String msg) {
		if (isEnableLog) {
			Log.d(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isEnableLog) {
			Log.e(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	/**
	 * This overload has no isEnableLog check, so it still logs when logging is switched off, and
	 * it never calls writeLogToFile.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (isEnableLog) {
			Log.i(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isEnableLog) {
			Log.v(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isEnableLog) {
			Log.w(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	public static void wtf(String tag, String msg) {
		if (isEnableLog) {
			Log.wtf(tag, msg);
			writeLogToFile(tag, msg);
		}
	}

	/**
	 * Each of these overloads forwards to its two-argument form with the static tag field, so they
	 * still honour isEnableLog.
	 */
	public static void v(String msg) {
		v(tag, msg);
	}

	public static void d(String msg) {
		d(tag, msg);
	}

	public static void i(String msg) {
		i(tag, msg);
	}

	public static void w(String msg) {
		w(tag, msg);
	}

	public static void e(String msg) {
		e(tag, msg);
	}

	private static String logFilePath = "/storage/emulated/0/";
	private static SimpleDateFormat logfile = new SimpleDateFormat("yyyy-MM-dd");
	private static String logFileName = "androidLog.txt";
	private static SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// Writing logs to a file is disabled.
	private static void writeLogToFile(String TAG, String msg) {
	}
}
