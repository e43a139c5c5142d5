/*
 * Stand-in for the map renderer: turns points into positions on the map view and back, for the
 * map's current status and size. Used by MapView to draw and to find the tapped marker.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;
	private final float density;

	Projection(MapStatus status, int width, int height, float density) {
		this.status = status;
		this.width = width;
		this.height = height;
		this.density = density;
	}

	/** The position of the point on the map view, in pixels from its top left corner. */
	public Point toScreenLocation(LatLng point) {
		double size = Mercator.worldSize(status.zoom, density);
		double dx = (Mercator.x(point.longitude) - Mercator.x(status.target.longitude)) * size;
		double dy = (Mercator.y(point.latitude) - Mercator.y(status.target.latitude)) * size;
		return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
	}

	/** The point shown at this position of the map view. */
	public LatLng fromScreenLocation(Point p) {
		double size = Mercator.worldSize(status.zoom, density);
		double x = Mercator.x(status.target.longitude) + (p.x - width / 2.0) / size;
		double y = Mercator.y(status.target.latitude) + (p.y - height / 2.0) / size;
		return Mercator.point(x, y);
	}
}
