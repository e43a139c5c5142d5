/*
 * Stand-in for the map renderer: what BaiduMap.addOverlay takes (MarkerOptions, PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
