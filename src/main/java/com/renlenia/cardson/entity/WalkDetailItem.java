/*
 * Plain holder for one route step, set and read only through its accessors; the code does not fix
 * the unit of distance.
 */
package com.renlenia.cardson.entity;

/**
 * 步行(或驾车)路线中的一步：距离和行进说明
 */
public class WalkDetailItem {

	private int distance;

	private String instruction;

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
