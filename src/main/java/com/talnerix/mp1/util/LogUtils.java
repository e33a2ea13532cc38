/*
 * Sends debug and error messages to Android's log, all under one fixed tag.
 */
package com.talnerix.mp1.util;

import android.util.Log;

public final class LogUtils {

	private static final String TAG = "mp1";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
