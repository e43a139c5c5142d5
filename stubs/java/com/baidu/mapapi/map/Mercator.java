/*
 * Stand-in for the map renderer: the Web Mercator arithmetic behind MapView and Projection.
 * At zoom z the whole world is 256 * 2^z dp wide.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Mercator {

	private static final double MAX_LAT = 85.05112878;

	private Mercator() {
	}

	/** World width in pixels at this zoom. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2, zoom);
	}

	/** x in [0, 1) from west to east. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** y in [0, 1) from north to south. */
	static double y(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude)));
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	static double longitude(double x) {
		return x * 360.0 - 180.0;
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	static LatLng point(double x, double y) {
		return new LatLng(latitude(y), longitude(x));
	}
}
