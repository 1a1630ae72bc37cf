// Stand-in for AMap's route search (com.amap.api.services.route): the ride within a bus route step,
// its line and the stations where it is boarded and left.
package com.amap.api.services.route;

import com.amap.api.services.busline.BusStationItem;

public class RouteBusLineItem {

	private String busLineName;
	private String busLineType;
	private BusStationItem departureBusStation;
	private BusStationItem arrivalBusStation;
	private int passStationNum;

	public RouteBusLineItem(String busLineName, String busLineType,
			BusStationItem departureBusStation, BusStationItem arrivalBusStation,
			int passStationNum) {
		this.busLineName = busLineName;
		this.busLineType = busLineType;
		this.departureBusStation = departureBusStation;
		this.arrivalBusStation = arrivalBusStation;
		this.passStationNum = passStationNum;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public String getBusLineType() {
		return busLineType;
	}

	public BusStationItem getDepartureBusStation() {
		return departureBusStation;
	}

	public BusStationItem getArrivalBusStation() {
		return arrivalBusStation;
	}

	public int getPassStationNum() {
		return passStationNum;
	}
}
