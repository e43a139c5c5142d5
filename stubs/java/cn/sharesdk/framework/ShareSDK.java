/*
 * Stand-in for the sign-in and share services: start and stop, which have nothing to do here.
 * Written from the app's calls: initSDK(Context), stopSDK().
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK() {
		started = false;
	}

	public static boolean isStarted() {
		return started;
	}
}
