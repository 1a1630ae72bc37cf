// Stand-in for AMap's old location SDK (com.amap.api.location.LocationManagerProxy). Location is a
// device: this one reports the fixed place given by the system properties "cardson.latitude" and
// "cardson.longitude" (and optionally "cardson.province", "cardson.city", "cardson.district");
// with no latitude and longitude set it has no fix, so callers get none.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static final String PROVIDER = "lbs";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * The one provider, when a fixed place is set; else null, as when no provider is enabled.
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return fix() != null ? PROVIDER : null;
	}

	public AMapLocation getLastKnownLocation(String provider) {
		return PROVIDER.equals(provider) ? fix() : null;
	}

	/**
	 * Delivers the fixed place, if one is set, to the listener on the main thread.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		final AMapLocation location = fix();
		if (location == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}

	private static AMapLocation fix() {
		String latitude = System.getProperty("cardson.latitude");
		String longitude = System.getProperty("cardson.longitude");
		if (latitude == null || longitude == null) {
			return null;
		}
		try {
			return new AMapLocation(PROVIDER, Double.parseDouble(latitude),
					Double.parseDouble(longitude), System.getProperty("cardson.province"),
					System.getProperty("cardson.city"), System.getProperty("cardson.district"));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
