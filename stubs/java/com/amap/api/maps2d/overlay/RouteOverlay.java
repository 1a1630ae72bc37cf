// Stand-in for AMap's route overlays (com.amap.api.maps2d.overlay), which come with its route
// search: what the overlays of every mode share. The route search stand-in's paths go straight from
// the start to the target, so the route's points are those two: addToMap marks both and joins them
// with a line, removeFromMap takes them off again, zoomToSpan fits the map to them.
package com.amap.api.maps2d.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

public class RouteOverlay {

	private static final int SPAN_PADDING = 50;

	private AMap aMap;
	private LatLng start;
	private LatLng target;
	private Marker startMarker;
	private Marker targetMarker;
	private Polyline line;

	public RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint target) {
		this.aMap = aMap;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.target = new LatLng(target.getLatitude(), target.getLongitude());
	}

	public void addToMap() {
		startMarker = aMap.addMarker(new MarkerOptions().position(start).title("起点"));
		targetMarker = aMap.addMarker(new MarkerOptions().position(target).title("终点"));
		line = aMap.addPolyline(new PolylineOptions().add(start, target).color(Color.BLUE).width(8));
	}

	public void removeFromMap() {
		if (line != null) {
			startMarker.remove();
			targetMarker.remove();
			line.remove();
			line = null;
		}
	}

	public void zoomToSpan() {
		LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(target).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SPAN_PADDING));
	}
}
