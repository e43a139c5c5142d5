/*
 * Stand-in for the map renderer: a point of interest on the map. The stand-in draws none, so
 * onMapPoiClick is never called; the type is a parameter of BaiduMap.OnMapClickListener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private final String name;
	private final LatLng position;

	MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
