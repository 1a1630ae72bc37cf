// Stand-in for AMap's route search (com.amap.api.services.route): what drive and walk steps share,
// the instruction, the road and the distance in metres.
package com.amap.api.services.route;

public class RoadStep {

	private String instruction;
	private String road;
	private float distance;

	public RoadStep(String instruction, String road, float distance) {
		this.instruction = instruction;
		this.road = road;
		this.distance = distance;
	}

	public String getInstruction() {
		return instruction;
	}

	public String getRoad() {
		return road;
	}

	public float getDistance() {
		return distance;
	}
}
