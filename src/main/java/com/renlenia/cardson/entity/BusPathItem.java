/*
 * Holds one bus route option: a line name, duratation, walking and total distance, and the list of
 * BusStep objects from the AMap route search library. The constructor and setBusStepList keep the
 * caller's list reference as given, so later changes to that list show through getBusStepList.
 */
package com.renlenia.cardson.entity;

import com.amap.api.services.route.BusStep;

import java.util.List;

public class BusPathItem {
	
	private String busLineName;
	private int duratation;
	private int walkDistance;
	private int distance;
	
	
	private List<BusStep> busStepList;
	
	
	public BusPathItem(){}
	/**
	 * distance comes after walkDistance. Both are ints, so swapping them compiles without error.
	 */
	public BusPathItem(String busLineName, int duratation, int walkDistance,
			int distance ,List<BusStep> busStepList) {
		super();
		this.busLineName = busLineName;
		this.duratation = duratation;
		this.walkDistance = walkDistance;
		this.distance = distance;
		this.busStepList = busStepList;
	}
	
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getBusLineName() {
		return busLineName;
	}
	public void setBusLineName(String busLineName) {
		this.busLineName = busLineName;
	}
	public int getDuratation() {
		return duratation;
	}
	public void setDuratation(int duratation) {
		this.duratation = duratation;
	}
	public int getWalkDistance() {
		return walkDistance;
	}
	public void setWalkDistance(int walkDistance) {
		this.walkDistance = walkDistance;
	}
	public List<BusStep> getBusStepList() {
		return busStepList;
	}
	public void setBusStepList(List<BusStep> busStepList) {
		this.busStepList = busStepList;
	}
	
}
