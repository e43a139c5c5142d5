/*
 * Stand-in for the map renderer: how the location layer is drawn. Written from the app's calls:
 * MyLocationConfiguration(LocationMode, boolean enableDirection, BitmapDescriptor) and
 * LocationMode.NORMAL.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		/** The layer is drawn at the location; the map does not follow it. */
		NORMAL
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode == null ? LocationMode.NORMAL : mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
