/*
 * Static wrappers over android.util.Log, with every method delegating to the Log method of the
 * same name. Except for getStackTraceString, each one supplies the fixed tag OfferLib, so callers
 * pass only a message, a throwable, or both, and get Log's own return value back.
 */
package com.welberex.offerlib.utils;

import android.util.Log;

/**
 * Delegation for {@link android.util.Log}
 * 
 */
public final class WelberexLog {
	private static final String TAG = "OfferLib";
	public static final boolean LOG_JSON = false;
	
	/**
	 * Throwing here blocks instantiation even when the private constructor is reached through
	 * reflection.
	 */
	private WelberexLog() {
		throw new UnsupportedOperationException("Unable to create instance of utility class");
	}
	
	public static int v(String msg) {
	    return Log.v(TAG, msg);
	}

	public static int d(String msg) {
	    return Log.d(TAG, msg);
	}

	public static int i(String msg, Throwable tr) {
	    return Log.i(TAG, msg, tr);
	}

	public static int wtf(String msg, Throwable tr) {
	    return Log.wtf(TAG, msg, tr);
	}

	public static int w(String msg, Throwable tr) {
		return Log.w(TAG, msg, tr);
	}

	public static int e(String msg) {
		return Log.e(TAG, msg);
	}

	public static int v(String msg, Throwable tr) {
		return Log.v(TAG, msg, tr);
	}

	public static int i(String msg) {
		return Log.i(TAG, msg);
	}

	public static int e(String msg, Throwable tr) {
		return Log.e(TAG, msg, tr);
	}

	public static int w(Throwable tr) {
		return Log.w(TAG, tr);
	}

	public static int wtf(String msg) {
		return Log.wtf(TAG, msg);
	}

	public static int w(String msg) {
		return Log.w(TAG, msg);
	}

	public static int wtf(Throwable tr) {
		return Log.wtf(TAG, tr);
	}

	public static int d(String msg, Throwable tr) {
		return Log.d(TAG, msg, tr);
	}

	/**
	 * priority is one of Log's level constants, such as Log.WARN, and the tag stays fixed.
	 */
	public static int println(int priority, String msg) {
		return Log.println(priority, TAG, msg);
	}

	/**
	 * This method ignores TAG and only formats the throwable's stack trace as text.
	 */
	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}

	/**
	 * Asks whether TAG is enabled at the given level, such as Log.DEBUG, so callers can skip
	 * building costly messages.
	 */
	public static boolean isLoggable(int level) {
		return Log.isLoggable(TAG, level);
	}
}
