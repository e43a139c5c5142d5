/*
 * Stand-in for the map service: one step of a walking route, a straight walk from entrance to exit.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WalkingStep {

	private final RouteNode entrance;
	private final RouteNode exit;
	private final int distance;
	private final String instructions;

	WalkingStep(RouteNode entrance, RouteNode exit, int distance, String instructions) {
		this.entrance = entrance;
		this.exit = exit;
		this.distance = distance;
		this.instructions = instructions;
	}

	public RouteNode getEntrance() {
		return entrance;
	}

	public RouteNode getExit() {
		return exit;
	}

	/** Length in metres. */
	public int getDistance() {
		return distance;
	}

	public String getInstructions() {
		return instructions;
	}

	/** The points the step passes, from entrance to exit. */
	public List<LatLng> getWayPoints() {
		return Collections.unmodifiableList(Arrays.asList(entrance.getLocation(), exit.getLocation()));
	}
}
