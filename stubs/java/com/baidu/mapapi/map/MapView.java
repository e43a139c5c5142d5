/*
 * Stand-in for the map renderer: a plain view (a FrameLayout with no children of its own) that
 * holds a BaiduMap and draws what it keeps: a light background with a grid, the lines, the
 * markers (icon bottom centre on the point, higher zIndex on top) and the location layer. There
 * are no map tiles. A drag pans the map; a tap goes to the marker under it or to the map
 * (see BaiduMap). Written from the app's calls: getMap(), onPause(), onResume(), onDestroy(),
 * the static setMapCustomEnable(boolean) and setCustomMapStylePath(String) (kept, with no effect
 * on the drawing), and getChildAt from ViewGroup.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Nothing here adds child views, so getChildAt returns null for every index, unlike the library's
 * MapView, which holds its own child views such as the logo and zoom controls.
 */
public class MapView extends FrameLayout {

	private static boolean customMapEnabled;
	private static String customMapStylePath;

	private final BaiduMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private boolean paused;
	private boolean destroyed;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		map = new BaiduMap(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setClickable(true);
	}

	public static void setMapCustomEnable(boolean enable) {
		customMapEnabled = enable;
	}

	public static boolean isMapCustomEnabled() {
		return customMapEnabled;
	}

	public static void setCustomMapStylePath(String path) {
		customMapStylePath = path;
	}

	public static String getCustomMapStylePath() {
		return customMapStylePath;
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only sets the flag that makes onTouchEvent skip the map's gestures, and drawing goes on,
	 * whereas the library's MapView pauses its map rendering here.
	 */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onDestroy() {
		destroyed = true;
		map.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (destroyed)
			return;
		int w = getWidth(), h = getHeight();
		float density = getResources().getDisplayMetrics().density;
		canvas.drawColor(0xFFF2EFE9);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFE0DCD3);
		paint.setStrokeWidth(1);
		float step = 64 * density;
		for (float x = 0; x < w; x += step)
			canvas.drawLine(x, 0, x, h, paint);
		for (float y = 0; y < h; y += step)
			canvas.drawLine(0, y, w, y, paint);

		Projection projection = map.getProjection();
		for (Overlay o : sortedOverlays()) {
			if (o instanceof Polyline) {
				Polyline line = (Polyline) o;
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(line.color);
				paint.setStrokeWidth(line.width * density);
				Point prev = null;
				for (LatLng p : line.points) {
					Point s = projection.toScreenLocation(p);
					if (prev != null)
						canvas.drawLine(prev.x, prev.y, s.x, s.y, paint);
					prev = s;
				}
			}
		}
		for (Overlay o : sortedOverlays()) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				Point s = projection.toScreenLocation(m.position);
				Bitmap b = m.icon == null ? null : m.icon.getBitmap(getContext());
				if (b != null) {
					canvas.drawBitmap(b, s.x - b.getWidth() / 2f, s.y - b.getHeight(), null);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(0xFFE0483E);
					canvas.drawCircle(s.x, s.y - 8 * density, 8 * density, paint);
				}
			}
		}
		MyLocationData loc = map.getLocationData();
		if (loc != null && map.isMyLocationEnabled()) {
			Point s = projection.toScreenLocation(new LatLng(loc.latitude, loc.longitude));
			MyLocationConfiguration config = map.getMyLocationConfiguration();
			Bitmap b = config == null || config.customMarker == null ? null : config.customMarker.getBitmap(getContext());
			if (b != null) {
				canvas.drawBitmap(b, s.x - b.getWidth() / 2f, s.y - b.getHeight() / 2f, null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.argb(60, 63, 127, 224));
				canvas.drawCircle(s.x, s.y, 20 * density, paint);
				paint.setColor(0xFF3F7FE0);
				canvas.drawCircle(s.x, s.y, 6 * density, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (destroyed || paused)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
					dragging = true;
					map.dragStarted();
				}
				if (dragging) {
					map.dragBy(event.getX() - lastX, event.getY() - lastY);
					lastX = event.getX();
					lastY = event.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					map.dragBy(event.getX() - lastX, event.getY() - lastY);
					map.dragFinished();
				} else {
					performClick();
					map.tapped(event.getX(), event.getY());
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging)
					map.dragFinished();
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** The topmost marker whose icon covers this view position, or null. */
	Marker markerAt(float x, float y) {
		Projection projection = map.getProjection();
		float density = getResources().getDisplayMetrics().density;
		List<Overlay> list = sortedOverlays();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!(list.get(i) instanceof Marker))
				continue;
			Marker m = (Marker) list.get(i);
			Point s = projection.toScreenLocation(m.position);
			Bitmap b = m.icon == null ? null : m.icon.getBitmap(getContext());
			float halfW = b != null ? b.getWidth() / 2f : 12 * density;
			float height = b != null ? b.getHeight() : 24 * density;
			float slack = 4 * density;
			if (x >= s.x - halfW - slack && x <= s.x + halfW + slack && y >= s.y - height - slack && y <= s.y + slack)
				return m;
		}
		return null;
	}

	/** The overlays by zIndex, keeping the order of adding among equals (later on top). */
	private List<Overlay> sortedOverlays() {
		List<Overlay> list = new ArrayList<Overlay>(map.getOverlays());
		Collections.sort(list, new Comparator<Overlay>() {
			@Override
			public int compare(Overlay a, Overlay b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return list;
	}
}
