/*
 * Stand-in for the map service: the ends of a walking route search. Written from the app's calls:
 * WalkingRoutePlanOption(), from(PlanNode), to(PlanNode).
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

	PlanNode from;
	PlanNode to;

	public WalkingRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	public WalkingRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
