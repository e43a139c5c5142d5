/*
 * Replacement for the mslibs toast helpers, written from the app's calls: a short and a long Toast.
 */
package com.mslibs.utils;

import android.content.Context;
import android.widget.Toast;

public class NotificationsUtil {

	public static void ToastMessage(Context context, String message) {
		if (context != null)
			Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLongMessage(Context context, String message) {
		if (context != null)
			Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_LONG).show();
	}
}
