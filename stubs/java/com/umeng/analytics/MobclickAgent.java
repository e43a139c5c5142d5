/*
 * Stand-in for the analytics service: nothing is counted, so these do nothing. Written from the
 * app's calls: onResume(Context), onPause(Context).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
