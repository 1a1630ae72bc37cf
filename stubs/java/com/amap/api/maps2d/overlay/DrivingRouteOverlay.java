// Stand-in for AMap's drive route overlay (com.amap.api.maps2d.overlay.DrivingRouteOverlay); see RouteOverlay.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

	/**
	 * Ignores path, unlike AMap, which draws its steps.
	 */
	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
			LatLonPoint target) {
		super(context, aMap, start, target);
	}
}
