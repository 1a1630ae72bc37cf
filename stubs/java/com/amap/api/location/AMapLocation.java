// Stand-in for AMap's old location SDK (com.amap.api.location): a fix with its place names.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;

	public AMapLocation(String provider, double latitude, double longitude,
			String province, String city, String district) {
		super(provider);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * A fixed place carries no area code.
	 */
	public String getAdCode() {
		return null;
	}
}
