/*
 * Stand-in for the map renderer: a change of the map status, made by MapStatusUpdateFactory and
 * applied by BaiduMap.setMapStatus / animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;
	private final LatLngBounds bounds;

	MapStatusUpdate(MapStatus status, LatLng target, LatLngBounds bounds) {
		this.status = status;
		this.target = target;
		this.bounds = bounds;
	}

	/** The status after this update, from the current one and the map view's size. */
	MapStatus apply(MapStatus current, int width, int height, float density) {
		if (status != null) {
			LatLng t = status.target != null ? status.target : current.target;
			float z = Float.isNaN(status.zoom) ? current.zoom : status.zoom;
			return new MapStatus(t, z);
		}
		if (target != null)
			return new MapStatus(target, current.zoom);
		if (bounds != null) {
			LatLng center = bounds.getCenter();
			double spanX = Math.abs(Mercator.x(bounds.northeast.longitude) - Mercator.x(bounds.southwest.longitude));
			double spanY = Math.abs(Mercator.y(bounds.southwest.latitude) - Mercator.y(bounds.northeast.latitude));
			float zoom = current.zoom;
			if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
				// the largest zoom at which the span fills at most 80% of the view
				double base = 256.0 * density;
				double zx = spanX > 0 ? log2(width * 0.8 / (spanX * base)) : MapStatus.MAX_ZOOM;
				double zy = spanY > 0 ? log2(height * 0.8 / (spanY * base)) : MapStatus.MAX_ZOOM;
				zoom = (float) Math.floor(Math.min(zx, zy));
			}
			return new MapStatus(center, zoom);
		}
		return current;
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
