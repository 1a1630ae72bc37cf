// Stand-in for AMap's route search (com.amap.api.services.route): one step of a walk route.
package com.amap.api.services.route;

public class WalkStep extends RoadStep {

	public WalkStep(String instruction, String road, float distance) {
		super(instruction, road, distance);
	}
}
