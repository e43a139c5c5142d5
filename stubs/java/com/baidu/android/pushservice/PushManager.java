/*
 * Stand-in for the push service: there is none here, so starting and stopping do nothing.
 * Written from the app's calls: startWork(Context, int, String), stopWork(Context).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "push stand-in: startWork ignored");
	}

	public static void stopWork(Context context) {
		Log.d("PushManager", "push stand-in: stopWork ignored");
	}
}
