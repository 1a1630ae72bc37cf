// Stand-in for AMap's route search (com.amap.api.services.route): one walk route found.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends Path<WalkStep> {

	public WalkPath(float distance, long duration, List<WalkStep> steps) {
		super(distance, duration, steps);
	}
}
