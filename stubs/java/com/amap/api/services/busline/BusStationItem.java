// Stand-in for AMap's search SDK (com.amap.api.services.busline): a bus station.
package com.amap.api.services.busline;

public class BusStationItem {

	private String busStationName;

	public BusStationItem(String busStationName) {
		this.busStationName = busStationName;
	}

	public String getBusStationName() {
		return busStationName;
	}
}
