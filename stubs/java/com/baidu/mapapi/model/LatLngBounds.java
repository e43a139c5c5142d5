/*
 * Stand-in for the map renderer: the rectangle that holds a set of points. Written from the app's
 * calls: LatLngBounds.Builder(), include(LatLng); build() and the corners serve
 * WalkingRouteOverlay.zoomToSpan.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}

	public static final class Builder {
		private double north = -90, south = 90, east = -180, west = 180;
		private boolean empty = true;

		public Builder() {
		}

		public Builder include(LatLng point) {
			if (point == null)
				return this;
			empty = false;
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			return this;
		}

		/** The bounds of the included points, or null when none was included. */
		public LatLngBounds build() {
			if (empty)
				return null;
			return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
