/*
 * Stand-in for the map renderer: a line through points, as WalkingRouteOverlay draws a route.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {

	List<LatLng> points = Collections.emptyList();
	int color;
	int width;

	Polyline() {
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
