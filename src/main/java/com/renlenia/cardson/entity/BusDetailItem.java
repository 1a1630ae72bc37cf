/*
 * Plain holder for one bus leg: a line type, arrival and departure station names, the number of
 * stations passed and a walking distance. It is either built empty and filled by setters, or built
 * in one step through the five-argument constructor. It has no behavior beyond its accessors.
 */
package com.renlenia.cardson.entity;

public class BusDetailItem {
	
	private String busLineType;
	private String arrivalBusStation;
	private String departureBusStation;
	/**
	 * Int fields stay 0 when the no-argument constructor is used and no setter runs.
	 */
	private int passStationNum;
	private int walkDistance;
	
	
	public BusDetailItem(){}
	/**
	 * The arrival station comes before the departure station here. Both are Strings, so swapped
	 * arguments still compile and silently exchange the two stations.
	 */
	public BusDetailItem(String busLineType,
			String arrivalBusStation, String departureBusStation,
			int passStationNum, int walkDistance) {
		super();
		this.busLineType = busLineType;
		this.arrivalBusStation = arrivalBusStation;
		this.departureBusStation = departureBusStation;
		this.passStationNum = passStationNum;
		this.walkDistance = walkDistance;
	}
	public String getBusLineType() {
		return busLineType;
	}
	public void setBusLineType(String busLineType) {
		this.busLineType = busLineType;
	}
	public String getArrivalBusStation() {
		return arrivalBusStation;
	}
	public void setArrivalBusStation(String arrivalBusStation) {
		this.arrivalBusStation = arrivalBusStation;
	}
	public String getDepartureBusStation() {
		return departureBusStation;
	}
	public void setDepartureBusStation(String departureBusStation) {
		this.departureBusStation = departureBusStation;
	}
	public int getPassStationNum() {
		return passStationNum;
	}
	public void setPassStationNum(int passStationNum) {
		this.passStationNum = passStationNum;
	}
	public int getWalkDistance() {
		return walkDistance;
	}
	public void setWalkDistance(int walkDistance) {
		this.walkDistance = walkDistance;
	}
	
	
	
}
