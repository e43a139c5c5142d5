package com.solnomex.app.utils;

import android.util.Log;

/**
 * The app's debug log: error-level lines under one tag.
 */
public class LogUtils {
	private static final String TAG = "solnomex";

	public static void e(String msg) {
		// Log rejects a null message, so it is written as text.
		Log.e(TAG, String.valueOf(msg));
	}
}
