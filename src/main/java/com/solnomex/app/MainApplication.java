package com.solnomex.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.solnomex.app.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the session and the other local settings in preferences, and hands out
 * the device location.
 */
public class MainApplication extends Application {

	private static MainApplication instance;
	private SharedPreferences preferences;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("solnomex", MODE_PRIVATE);
	}

	/** The stored value, or "" when the key was never set. */
	public String getPreference(String key) {
		return preferences.getString(key, "");
	}

	public void setPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public String getToken() {
		return getPreference(Preferences.LOCAL.TOKEN);
	}

	public String getrefreshToken() {
		return getPreference(Preferences.LOCAL.REFRESHTOKEN);
	}

	public boolean isLogged() {
		return getToken().length() > 0;
	}
}
