/*
 * Stand-in for the push service: no push server is rebuilt. startWork answers as the service does once
 * bound: a bind result (error code 0, an app id for the API key, and the user and channel ids made once
 * for this install) delivered to the app's PushMessageReceiver declared in the manifest. stopWork does
 * nothing. Written from the app's calls: startWork(Context, int, String), stopWork(Context).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences ids = context.getSharedPreferences("pushservice_stand_in", Context.MODE_PRIVATE);
		if (!ids.contains("userId")) {
			Random random = new Random();
			ids.edit().putString("userId", Long.toString(random.nextLong() & Long.MAX_VALUE))
					.putString("channelId", Long.toString(random.nextLong() & Long.MAX_VALUE)).apply();
		}
		Intent bind = new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName())
				.putExtra("errorCode", 0)
				.putExtra("appid", Integer.toString(String.valueOf(apiKey).hashCode() & Integer.MAX_VALUE))
				.putExtra("userId", ids.getString("userId", ""))
				.putExtra("channelId", ids.getString("channelId", ""));
		context.sendBroadcast(bind);
	}

	public static void stopWork(Context context) {
	}
}
