// Stand-in for AMap's route search (com.amap.api.services.route): one bus route found, with the
// metres walked along it.
package com.amap.api.services.route;

import java.util.List;

public class BusPath extends Path<BusStep> {

	private float walkDistance;

	public BusPath(float distance, long duration, float walkDistance, List<BusStep> steps) {
		super(distance, duration, steps);
		this.walkDistance = walkDistance;
	}

	public float getWalkDistance() {
		return walkDistance;
	}
}
