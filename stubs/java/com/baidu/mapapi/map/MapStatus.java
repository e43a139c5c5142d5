/*
 * Stand-in for the map renderer: what the map shows, its centre and zoom level (3 to 21).
 * Written from the app's calls: MapStatus.Builder().target(LatLng).zoom(float).build() and the
 * public fields target and zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MapStatus))
			return false;
		MapStatus other = (MapStatus) o;
		return Float.compare(zoom, other.zoom) == 0
				&& (target == null ? other.target == null : target.equals(other.target));
	}

	@Override
	public int hashCode() {
		return (target == null ? 0 : target.hashCode()) * 31 + Float.floatToIntBits(zoom);
	}

	@Override
	public String toString() {
		return "MapStatus[target=" + target + ", zoom=" + zoom + "]";
	}

	/** Builds a status; what is not set is taken from the map's status when it is applied. */
	public static final class Builder {
		LatLng target;
		float zoom = Float.NaN;

		public Builder() {
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
