/*
 * Stand-in for the map renderer: makes map status changes. Written from the app's calls:
 * newMapStatus(MapStatus), newLatLng(LatLng); newLatLngBounds serves WalkingRouteOverlay.zoomToSpan.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null, null);
	}

	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(null, target, null);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, null, bounds);
	}
}
