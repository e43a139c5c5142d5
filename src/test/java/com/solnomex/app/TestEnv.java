package com.solnomex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mslibs.api.CallBack;
import com.solnomex.app.api.Api;
import com.solnomex.app.api.Client;
import com.solnomex.server.Server;

import org.json.JSONObject;

/** The backend replacement started once in-process, and the waits and login the tests share. */
public final class TestEnv {

	public static Server server;

	/**
	 * Starts the server (once) and points the app's Client at it. The LocalBroadcastManager
	 * singleton outlives a test: one made for an earlier test's application is dropped, so the
	 * activities of earlier tests do not act on this test's broadcasts.
	 */
	public static Server server() {
		if (server == null)
			server = Server.start(0);
		Client.setBaseUrl("http://127.0.0.1:" + server.port() + "/");
		try {
			java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			java.lang.reflect.Field app = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mAppContext");
			f.setAccessible(true);
			app.setAccessible(true);
			if (f.get(null) != null && app.get(f.get(null)) != MainApplication.getInstance())
				f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return server;
	}

	public interface Cond {
		boolean ok();
	}

	/** Lets the main looper run until the condition holds (replies arrive there), at most 20 s. */
	public static void waitFor(Cond cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One request through Api; returns the data, or "FAIL <code> <msg>". */
	public static String call(ApiCall c) {
		final String[] got = new String[1];
		CallBack cb = new CallBack() {
			@Override
			public void onSuccess(String data) {
				got[0] = data == null ? "null" : data;
			}

			@Override
			public void onFailure(String message) {
				got[0] = "FAIL " + getCode() + " " + message;
			}
		};
		c.run(new Api(cb, MainApplication.getInstance()));
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** The texts of the shown TextViews (buttons too) under a view, joined by "|". */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	public interface ApiCall {
		void run(Api api);
	}

	/** Logs a mobile in by SMS code through Api, and stores the session as the login screen does. */
	public static void login(String mobile) throws Exception {
		server();
		call(api -> api.fetchAuthCode(mobile, null));
		JSONObject user = new JSONObject(call(api -> api.verifySMSLogin(mobile, server.store().lastCode(mobile))));
		MainApplication app = MainApplication.getInstance();
		app.setPreference("local.solnomex.token", user.getString("token"));
		app.setPreference("local.solnomex.REFRESHTOKEN", user.getString("refreshToken"));
		app.setPreference("local.solnomex.phone", mobile);
	}

	/** Waits for the app to start an activity of this class (skipping others) and returns its intent. */
	public static android.content.Intent started(Class<?> c) {
		final android.content.Intent[] got = new android.content.Intent[1];
		waitFor(() -> {
			android.content.Intent i;
			while (got[0] == null && (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()))
					got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}
}
