/*
 * Stand-in for the push service's receiver base: the app's receiver (declared in the manifest for
 * ACTION_BIND) gets the bind result that PushManager.startWork sends. Only onBind, the member the app's
 * receiver uses, is here.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND_RESULT";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (ACTION_BIND.equals(intent.getAction()))
			onBind(context, intent.getIntExtra("errorCode", -1), intent.getStringExtra("appid"),
					intent.getStringExtra("userId"), intent.getStringExtra("channelId"));
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId);
}
