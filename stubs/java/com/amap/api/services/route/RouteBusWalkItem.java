// Stand-in for AMap's route search (com.amap.api.services.route): the walk within a bus route step.
package com.amap.api.services.route;

public class RouteBusWalkItem {

	private float distance;

	public RouteBusWalkItem(float distance) {
		this.distance = distance;
	}

	public float getDistance() {
		return distance;
	}
}
