// Stand-in for AMap's route search (com.amap.api.services.route): what the results of every mode
// share, the start, the target and the paths found between them.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteResult<P> {

	private LatLonPoint startPos;
	private LatLonPoint targetPos;
	private List<P> paths;

	public RouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<P> paths) {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.paths = paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}

	public List<P> getPaths() {
		return paths;
	}
}
