/*
 * Stand-in for the map renderer: an icon at a point, drawn with its bottom centre on the point.
 * Made by BaiduMap.addOverlay(MarkerOptions); tapping it calls the map's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;

	Marker() {
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
