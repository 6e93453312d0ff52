/*
 * Wrapper over the alipaylogger Log class. Each method prefixes the tag through getTag and returns
 * the int result of the underlying call.
 */
package com.alipay.android.phone.utils;

import com.alipay.alipaylogger.Log;

public class XLog {
	public static final String PreTAG = "Ant3D_";
	public static final boolean LOG_STACKTRACE = false;
	public final static String JNI_EXCEPTION_STR = "jni to java exception";
	/**
	 * Example: tag FileUtils becomes Ant3D_FileUtils.
	 */
	public static final String getTag(String tag) {
		return PreTAG + tag;
	}

	public static int v(String tag, String msg) {
		return Log.v(getTag(tag), msg);
	}

	/**
	 * Writes at info level, the same as i.
	 */
	public static int d(String tag, String msg) {
		return Log.i(getTag(tag), msg);
	}

	public static int i(String tag, String msg) {
		return Log.i(getTag(tag), msg);
	}

	public static int w(String tag, String msg) {
		return Log.w(getTag(tag), msg);
	}

	public static int e(String tag, String msg) {
		return Log.e(getTag(tag), msg);
	}


	public static int e(String tag, String msg, Throwable e) {
		return Log.e(getTag(getTag(tag)), msg,  e);
	}

	/**
	 * withStackTrace decides whether the throwable reaches Log.e. When it is false, the throwable
	 * is dropped and only the message is logged.
	 */
	public static int e(String tag, String msg, Throwable e, final boolean withStackTrace) {
		if (withStackTrace) {
			return Log.e(getTag(getTag(tag)), msg,  e);
		} else {
			return Log.e(getTag(getTag(tag)), msg);
		}
	}
}
