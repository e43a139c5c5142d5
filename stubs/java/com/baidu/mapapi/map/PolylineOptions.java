/*
 * Stand-in for the map renderer: describes a Polyline (used by WalkingRouteOverlay).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects line settings, copying the points; createOverlay needs two or more and gives Polyline a
 * read-only list.
 */
public final class PolylineOptions extends OverlayOptions {

	private List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xAA3F7FE0;
	private int width = 5;
	private int zIndex;

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (points.size() < 2)
			throw new IllegalArgumentException("a polyline needs at least two points");
		Polyline line = new Polyline();
		line.points = Collections.unmodifiableList(points);
		line.color = color;
		line.width = width;
		line.zIndex = zIndex;
		return line;
	}
}
