// Stand-in for AMap's route search (com.amap.api.services.route): what the paths of every mode
// share, the distance in metres, the duration in seconds and the steps.
package com.amap.api.services.route;

import java.util.List;

public class Path<S> {

	private float distance;
	private long duration;
	private List<S> steps;

	public Path(float distance, long duration, List<S> steps) {
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public List<S> getSteps() {
		return steps;
	}
}
