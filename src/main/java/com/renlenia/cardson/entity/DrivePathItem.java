/*
 * Holds one driving route: a road name, duratation, distance and the DriveStep list from the AMap
 * route search library. It has the same shape as BusPathItem without a walking distance.
 */
package com.renlenia.cardson.entity;

import com.amap.api.services.route.DriveStep;

import java.util.List;

public class DrivePathItem {
	
	
	private String roadName;
	private int duratation;
	private int distance;
	
	private List<DriveStep> driveStepList;
	
	
	public DrivePathItem(){}
	/**
	 * Keeps the given list reference as it is. A null list stays null, and getDriveStepList
	 * returns it unchanged.
	 */
	public DrivePathItem(String roadName, int duratation, int distance,
			List<DriveStep> driveStepList) {
		super();
		this.roadName = roadName;
		this.duratation = duratation;
		this.distance = distance;
		this.driveStepList = driveStepList;
	}
	public String getRoadName() {
		return roadName;
	}
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
	public int getDuratation() {
		return duratation;
	}
	public void setDuratation(int duratation) {
		this.duratation = duratation;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public List<DriveStep> getDriveStepList() {
		return driveStepList;
	}
	public void setDriveStepList(List<DriveStep> driveStepList) {
		this.driveStepList = driveStepList;
	}
	
	
	
}
