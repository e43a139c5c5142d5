/*
 * Replacement for the mslibs log helper, written from the app's calls: an error-level log line.
 */
package com.mslibs.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "mslibs";

	public static void e(String msg) {
		Log.e(TAG, msg == null ? "null" : msg);
	}
}
