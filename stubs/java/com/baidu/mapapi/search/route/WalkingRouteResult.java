/*
 * Stand-in for the map service: the answer to a walking route search. Written from the app's calls:
 * getRouteLines() (null when nothing was found, with error RESULT_NOT_FOUND) and the field error.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {

	private final List<WalkingRouteLine> routeLines;

	WalkingRouteResult(List<WalkingRouteLine> routeLines, ERRORNO error) {
		super(error);
		this.routeLines = routeLines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return routeLines;
	}
}
