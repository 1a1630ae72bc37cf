/*
 * Plain holder for one walking route summary; duration and distance are whole numbers, and the
 * class does no checking or conversion on them.
 */
package com.renlenia.cardson.entity;

/**
 * 一条步行路线：途经道路、用时和距离
 */
public class WalkPathItem {

	private String roadName;

	private int duration;

	private int distance;

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
