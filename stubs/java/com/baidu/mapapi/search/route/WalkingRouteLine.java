/*
 * Stand-in for the map service: a walking route, from its start to its end through its steps.
 * Handed to WalkingRouteOverlay.setData.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;
import java.util.List;

public class WalkingRouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final List<WalkingStep> steps;

	WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps) {
		this.starting = starting;
		this.terminal = terminal;
		this.steps = Collections.unmodifiableList(steps);
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public List<WalkingStep> getAllStep() {
		return steps;
	}

	/** Length in metres. */
	public int getDistance() {
		int d = 0;
		for (WalkingStep s : steps)
			d += s.getDistance();
		return d;
	}
}
