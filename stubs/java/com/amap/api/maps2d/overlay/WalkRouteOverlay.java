// Stand-in for AMap's walk route overlay (com.amap.api.maps2d.overlay.WalkRouteOverlay); see RouteOverlay.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

	/**
	 * Ignores path, unlike AMap, which draws its steps.
	 */
	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start,
			LatLonPoint target) {
		super(context, aMap, start, target);
	}
}
