/*
 * Stand-in for the map renderer's route overlay: draws a walking route on a BaiduMap as a line
 * through its steps' points, with a start and an end marker. Written from the app's calls: the
 * constructor WalkingRouteOverlay(BaiduMap), the overridable getStartMarker() / getTerminalMarker()
 * (null means a plain dot), setData(WalkingRouteLine), addToMap(), removeFromMap(), zoomToSpan().
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingStep;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay {

	protected BaiduMap mBaiduMap;
	private WalkingRouteLine route;
	private final List<Overlay> added = new ArrayList<Overlay>();

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(WalkingRouteLine line) {
		route = line;
	}

	/** The icon of the start marker; null draws a plain dot. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The icon of the end marker; null draws a plain dot. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** Draws the route (replacing what this overlay drew before). */
	public void addToMap() {
		removeFromMap();
		if (mBaiduMap == null || route == null)
			return;
		List<LatLng> points = points();
		if (points.size() >= 2)
			added.add(mBaiduMap.addOverlay(new PolylineOptions().points(points).width(6).color(0xAA3F7FE0)));
		if (route.getStarting() != null)
			added.add(mBaiduMap.addOverlay(new MarkerOptions().position(route.getStarting().getLocation())
					.icon(getStartMarker()).zIndex(10)));
		if (route.getTerminal() != null)
			added.add(mBaiduMap.addOverlay(new MarkerOptions().position(route.getTerminal().getLocation())
					.icon(getTerminalMarker()).zIndex(10)));
	}

	/** Takes off the map what this overlay drew. */
	public void removeFromMap() {
		for (Overlay o : added)
			o.remove();
		added.clear();
	}

	/** Moves and zooms the map so that the whole route is in view. */
	public void zoomToSpan() {
		if (mBaiduMap == null || route == null)
			return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng p : points())
			builder.include(p);
		LatLngBounds bounds = builder.build();
		if (bounds != null)
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
	}

	private List<LatLng> points() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (route.getStarting() != null)
			points.add(route.getStarting().getLocation());
		for (WalkingStep step : route.getAllStep())
			for (LatLng p : step.getWayPoints())
				if (points.isEmpty() || !points.get(points.size() - 1).equals(p))
					points.add(p);
		if (route.getTerminal() != null && (points.isEmpty() || !points.get(points.size() - 1).equals(route.getTerminal().getLocation())))
			points.add(route.getTerminal().getLocation());
		return points;
	}
}
