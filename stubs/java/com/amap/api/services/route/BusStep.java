// Stand-in for AMap's route search (com.amap.api.services.route): one step of a bus route, a walk,
// a bus ride or both; the absent part is null.
package com.amap.api.services.route;

public class BusStep {

	private RouteBusWalkItem walk;
	private RouteBusLineItem busLine;

	public BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	public RouteBusWalkItem getWalk() {
		return walk;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
