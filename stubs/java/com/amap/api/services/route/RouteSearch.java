// Stand-in for AMap's route search (com.amap.api.services.route.RouteSearch), which needs AMap's
// servers. None can be reached here: every search answers its listener, on the main thread, with an
// empty result and the code NO_ROUTE_SERVICE, which the callers show as "no route".
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	/** The default walking mode. */
	public static final int WalkDefault = 0;

	/** Neither success (0), a network error (27) nor a key error (32). */
	private static final int NO_ROUTE_SERVICE = 1;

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
				listener.onDriveRouteSearched(new DriveRouteResult(query.fromAndTo.from,
						query.fromAndTo.to, new ArrayList<DrivePath>()), NO_ROUTE_SERVICE);
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		answer(new Runnable() {
			public void run() {
				listener.onWalkRouteSearched(new WalkRouteResult(query.fromAndTo.from,
						query.fromAndTo.to, new ArrayList<WalkPath>()), NO_ROUTE_SERVICE);
			}
		});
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
	 * The mode, waypoints and areas or road to avoid only shape a query that a route server would
	 * answer.
	 */
	public static class DriveRouteQuery {

		private FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	/**
	 * The mode only shapes a query that a route server would answer.
	 */
	public static class WalkRouteQuery {

		private FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}
}
