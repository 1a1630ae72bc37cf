// Stand-in for AMap's route overlays (com.amap.api.maps2d.overlay), which come with its route
// search: what the overlays of every mode share. It draws nothing, as no route search here yields a
// path to draw; zoomToSpan fits the map to the start and the target.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;

public class RouteOverlay {

	private static final int SPAN_PADDING = 50;

	private AMap aMap;
	private LatLonPoint start;
	private LatLonPoint target;

	public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint target) {
		this.aMap = aMap;
		this.start = start;
		this.target = target;
	}

	public void addToMap() {
	}

	public void removeFromMap() {
	}

	public void zoomToSpan() {
		LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(start.getLatitude(), start.getLongitude()))
				.include(new LatLng(target.getLatitude(), target.getLongitude())).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SPAN_PADDING));
	}
}
