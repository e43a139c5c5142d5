package com.solnomex.app;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.solnomex.app.utils.Preferences;
import com.solnomex.app.widget.onReceiveLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the session and the other local settings in preferences, and hands out
 * the device location.
 */
public class MainApplication extends Application {

	private static MainApplication instance;
	private SharedPreferences preferences;
	private LocationClient locationClient;
	/** Listeners waiting for the next location; each gets one answer. */
	private final List<onReceiveLocationListener> locationListeners = new ArrayList<onReceiveLocationListener>();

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

	/** Prepares and starts the location client; called once the location permission is granted. */
	public void initLoc() {
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					deliverLocation(location);
				}
			});
		}
		if (!locationClient.isStarted())
			locationClient.start();
	}

	/**
	 * Asks for the current location. The listener is called once, on the main thread: with the
	 * location when there is a fix, otherwise onReceiveError with the error locType.
	 */
	public void requestLocation(onReceiveLocationListener listener) {
		if (listener != null)
			locationListeners.add(listener);
		if (locationClient == null || !locationClient.isStarted())
			initLoc();
		else
			locationClient.requestLocation();
	}

	private void deliverLocation(BDLocation location) {
		List<onReceiveLocationListener> waiting = new ArrayList<onReceiveLocationListener>(locationListeners);
		locationListeners.clear();
		for (onReceiveLocationListener l : waiting) {
			if (location != null && location.hasFix())
				l.onReceiveLocation(location);
			else
				l.onReceiveError(location == null ? BDLocation.TypeServerError : location.getLocType());
		}
	}
}
