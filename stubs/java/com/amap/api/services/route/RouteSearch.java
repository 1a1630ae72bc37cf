// Stand-in for AMap's route search (com.amap.api.services.route.RouteSearch), which needs AMap's
// servers and their road and bus line data. This one knows no roads and no bus lines: a walk or a drive
// is one straight step from the start to the end, its distance computed from the two points and its
// time from a set speed; a bus search finds no line to ride and answers NO_ROUTE_SERVICE, which the
// callers show as "no route". Each search answers its listener later, on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

	/** The default walking mode. */
	public static final int WalkDefault = 0;

	/** Success. */
	private static final int OK = 0;

	/** Neither success (0), a network error (27) nor a key error (32). */
	private static final int NO_ROUTE_SERVICE = 1;

	/** Walking speed, metres a second (4.5 km/h). */
	private static final double WALK_SPEED = 1.25;

	/** Driving speed in town, metres a second (36 km/h). */
	private static final double DRIVE_SPEED = 10;

	/** The earth's radius, metres. */
	private static final double EARTH_RADIUS = 6378137;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		answer(new Runnable() {
			public void run() {
				listener.onBusRouteSearched(new BusRouteResult(query.fromAndTo.from,
						query.fromAndTo.to, new ArrayList<BusPath>()), NO_ROUTE_SERVICE);
			}
		});
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		answer(new Runnable() {
			public void run() {
				float distance = distance(query.fromAndTo);
				DriveStep step = new DriveStep("直行" + Math.round(distance) + "米到达终点", null, distance);
				DrivePath path = new DrivePath(distance, Math.round(distance / DRIVE_SPEED),
						Collections.singletonList(step));
				listener.onDriveRouteSearched(new DriveRouteResult(query.fromAndTo.from,
						query.fromAndTo.to, Collections.singletonList(path)), OK);
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		answer(new Runnable() {
			public void run() {
				float distance = distance(query.fromAndTo);
				WalkStep step = new WalkStep("步行" + Math.round(distance) + "米到达终点", null, distance);
				WalkPath path = new WalkPath(distance, Math.round(distance / WALK_SPEED),
						Collections.singletonList(step));
				listener.onWalkRouteSearched(new WalkRouteResult(query.fromAndTo.from,
						query.fromAndTo.to, Collections.singletonList(path)), OK);
			}
		});
	}

	/**
	 * The great-circle distance from the start to the end, in metres.
	 */
	private static float distance(FromAndTo fromAndTo) {
		double lat1 = Math.toRadians(fromAndTo.from.getLatitude());
		double lat2 = Math.toRadians(fromAndTo.to.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(fromAndTo.to.getLongitude() - fromAndTo.from.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return (float) (2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
	}

	/**
	 * Answers later on the main thread, as a search over the network would, if a listener is set.
	 */
	private void answer(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					answer.run();
				}
			}
		});
	}

	public interface OnRouteSearchListener {

		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {

		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/**
	 * The mode, city and night-bus flag only shape a query that a route server would answer.
	 */
	public static class BusRouteQuery {

		private FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	/**
	 * The mode, waypoints and areas or road to avoid shape nothing: the one step goes straight.
	 */
	public static class DriveRouteQuery {

		private FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	/**
	 * The mode shapes nothing: the one step goes straight.
	 */
	public static class WalkRouteQuery {

		private FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}
}
