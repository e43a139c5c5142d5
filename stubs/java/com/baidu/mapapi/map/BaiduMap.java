/*
 * Stand-in for the map renderer: the map behind a MapView. It keeps the overlays (markers,
 * lines), the map status (centre and zoom) and the location layer, has the MapView redraw, and
 * calls the listeners: a tap on a marker goes to OnMarkerClickListener, a tap elsewhere to
 * OnMapClickListener, and every change of the status (a drag on the view, setMapStatus,
 * animateMapStatus) to OnMapStatusChangeListener as start, change, finish. An update that leaves
 * the status as it is calls no listener. animateMapStatus moves at once. No info window is ever
 * shown and no point of interest is drawn. Written from the app's calls: the listener setters,
 * hideInfoWindow, clear, addOverlay, setMapStatus, animateMapStatus, setMyLocationData,
 * setMyLocationConfigeration, setMyLocationEnabled; getMapStatus, getProjection and getOverlays
 * let a caller see what the map holds.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		/** @return true when the click is consumed */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/** Where a new map looks until told otherwise. */
	private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
	private static final float DEFAULT_ZOOM = 12f;

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	/** No info window is ever shown here, so there is nothing to hide. */
	public void hideInfoWindow() {
	}

	/** Removes every overlay. */
	public void clear() {
		for (Overlay o : overlays)
			o.map = null;
		overlays.clear();
		view.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlay.map = null;
			view.invalidate();
		}
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null)
			return;
		changeStatus(update.apply(status, view.getWidth(), view.getHeight(), density()));
	}

	/** Moves at once; the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight(), density());
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	/** (sic) The spelling the app calls. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	MyLocationConfiguration getMyLocationConfiguration() {
		return myLocationConfiguration;
	}

	private float density() {
		return view.getResources().getDisplayMetrics().density;
	}

	private void changeStatus(MapStatus next) {
		if (next.equals(status))
			return;
		OnMapStatusChangeListener l = statusChangeListener;
		if (l != null)
			l.onMapStatusChangeStart(status);
		status = next;
		view.invalidate();
		if (l != null) {
			l.onMapStatusChange(status);
			l.onMapStatusChangeFinish(status);
		}
	}

	// gestures, from MapView

	void dragStarted() {
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChangeStart(status);
	}

	void dragBy(float dx, float dy) {
		double size = Mercator.worldSize(status.zoom, density());
		double x = Mercator.x(status.target.longitude) - dx / size;
		double y = Mercator.y(status.target.latitude) - dy / size;
		x = x - Math.floor(x);
		y = Math.max(0, Math.min(1, y));
		status = new MapStatus(Mercator.point(x, y), status.zoom);
		view.invalidate();
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChange(status);
	}

	void dragFinished() {
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChangeFinish(status);
	}

	/** A tap at this view position: the topmost marker under it, else the map. */
	void tapped(float x, float y) {
		Marker hit = view.markerAt(x, y);
		if (hit != null) {
			if (markerClickListener != null)
				markerClickListener.onMarkerClick(hit);
			return;
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(getProjection().fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
	}
}
