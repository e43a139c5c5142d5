/*
 * Stand-in for the device location service: reports the host's last known location, read from
 * Android's LocationManager (providers gps, then network, then passive; the newest fix wins).
 * With no fix, or when reading fails, the result is a BDLocation whose locType is an error
 * (TypeCriteriaException / TypeServerError). Results are posted to the main thread. Coordinates are
 * passed on as the host gives them. Written for MainApplication.requestLocation / initLoc.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String[] PROVIDERS = {
			LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Starts the client and reports one location. */
	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Reports one location to the registered listeners, on the main thread. */
	public void requestLocation() {
		if (!started)
			return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = readLastKnown();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
					l.onReceiveLocation(location);
			}
		});
	}

	private BDLocation readLastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null)
			return new BDLocation(0, 0, 0, BDLocation.TypeServerError);
		Location best = null;
		for (String provider : PROVIDERS) {
			Location l;
			try {
				l = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				return new BDLocation(0, 0, 0, BDLocation.TypeServerError);
			} catch (IllegalArgumentException e) {
				continue; // a provider the host does not know
			}
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		if (best == null)
			return new BDLocation(0, 0, 0, BDLocation.TypeCriteriaException);
		int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(best.getLatitude(), best.getLongitude(), best.getAccuracy(), type);
	}
}
