/*
 * Stand-in for the sign-in and share services' helper: hands a message to a Handler.Callback on
 * the main thread (posted, also when called from the main thread). Written from the app's calls:
 * sendEmptyMessage(int, Handler.Callback), sendMessage(Message, Handler.Callback).
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		Message msg = new Message();
		msg.what = what;
		return sendMessage(msg, callback);
	}

	public static boolean sendMessage(Message msg, final Handler.Callback callback) {
		final Message copy = Message.obtain(msg);
		return new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.handleMessage(copy);
			}
		});
	}
}
