/*
 * Stand-in for the map service's route search. A walking route is the straight line from the start
 * to the end, as one step, its length the great-circle distance. The result goes to the listener
 * on the main thread; a search without both ends answers RESULT_NOT_FOUND with no route lines.
 * Written from the app's calls: newInstance(), setOnGetRoutePlanResultListener,
 * walkingSearch(WalkingRoutePlanOption), destroy().
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Starts the search; false when it cannot start (destroyed, or no option). */
	public boolean walkingSearch(WalkingRoutePlanOption option) {
		if (destroyed || option == null)
			return false;
		final WalkingRouteResult result = walk(option);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onGetWalkingRouteResult(result);
			}
		});
		return true;
	}

	private static WalkingRouteResult walk(WalkingRoutePlanOption option) {
		if (option.from == null || option.to == null || option.from.getLocation() == null || option.to.getLocation() == null)
			return new WalkingRouteResult(null, SearchResult.ERRORNO.RESULT_NOT_FOUND);
		RouteNode start = new RouteNode(option.from.getLocation());
		RouteNode end = new RouteNode(option.to.getLocation());
		int distance = (int) Math.round(DistanceUtil.getDistance(start.getLocation(), end.getLocation()));
		List<WalkingStep> steps = new ArrayList<WalkingStep>();
		steps.add(new WalkingStep(start, end, distance, "步行" + distance + "米到达终点"));
		List<WalkingRouteLine> lines = Collections.singletonList(new WalkingRouteLine(start, end, steps));
		return new WalkingRouteResult(lines, SearchResult.ERRORNO.NO_ERROR);
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
