package com.solnomex.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.solnomex.app.utils.Preferences;

/**
 * Receives the push service's answers; a successful bind is handed on to the open screens as the local
 * broadcast PUSHONBIND with the user and channel ids.
 */
public class PushReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId) {
		if (errorCode == 0) {
			Intent intent = new Intent(Preferences.BROADCAST_ACTION.PUSHONBIND);
			intent.putExtra(Preferences.INTENT_EXTRA.PUSH_USER_ID, userId);
			intent.putExtra(Preferences.INTENT_EXTRA.PUSH_CHANNEL_ID, channelId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
