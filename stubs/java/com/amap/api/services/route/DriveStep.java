// Stand-in for AMap's route search (com.amap.api.services.route): one step of a drive route.
package com.amap.api.services.route;

public class DriveStep extends RoadStep {

	public DriveStep(String instruction, String road, float distance) {
		super(instruction, road, distance);
	}
}
