/*
 * Stand-in for the device location service: one location result. A result is either a fix
 * (locType TypeGpsLocation or TypeNetWorkLocation, with latitude, longitude and accuracy radius
 * taken from Android's LocationManager) or an error (locType TypeCriteriaException when the host
 * has no last known location, TypeServerError when reading it failed). Written from the app's calls:
 * getLatitude(), getLongitude(), getRadius(); getLocType() for MainApplication.
 */
package com.baidu.location;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No provider has a fix (no last known location on the host). */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network or passive provider. */
	public static final int TypeNetWorkLocation = 161;
	/** Reading the location failed (no LocationManager, permission refused). */
	public static final int TypeServerError = 167;

	private double latitude;
	private double longitude;
	private float radius;
	private int locType;

	public BDLocation() {
		locType = TypeCriteriaException;
	}

	public BDLocation(double latitude, double longitude, float radius, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	/** True when this result carries a position (a GPS or network fix). */
	public boolean hasFix() {
		return locType == TypeGpsLocation || locType == TypeNetWorkLocation;
	}

	@Override
	public String toString() {
		return "BDLocation[" + locType + ": " + latitude + "," + longitude + " r=" + radius + "]";
	}
}
