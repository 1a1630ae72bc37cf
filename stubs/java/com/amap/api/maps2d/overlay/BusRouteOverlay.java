// Stand-in for AMap's bus route overlay (com.amap.api.maps2d.overlay.BusRouteOverlay); see RouteOverlay.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {

	/**
	 * Ignores path, unlike AMap, which draws its steps.
	 */
	public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start,
			LatLonPoint target) {
		super(context, aMap, start, target);
	}
}
