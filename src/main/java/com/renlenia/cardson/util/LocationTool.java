/*
 * Keeps one shared location listener on the AMap SDK that fetches positions in short bursts. Each
 * getInstance call makes sure a LocationManagerProxy exists, seeds location from the last known
 * fix, requests updates on the lbs provider and restarts a 3-second timer whose runnable calls
 * destroy. destroy releases the manager only once a non-zero latitude is available, so without a
 * fix updates keep running until another getInstance call restarts the timer and a later check
 * succeeds. Fixes arrive in onLocationChanged, which stores them and sends a MAP_LOCATION
 * broadcast, and receivers then read getLatitude and getLongitude. The obj lock guards creation,
 * use and release of locationManager.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlenia.cardson.notification.StaticNotification;

/**
 * <p>
 * 获取经纬度坐标，通过回调监听（onLocationChanged） 实时更新经纬度坐标
 * </p>
 * 
 */
public class LocationTool implements AMapLocationListener {

	private static final String TAG = "LocationTool";

	private LocationManagerProxy locationManager;
	private String providerName;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that first
	 * calls getInstance, and that thread must have one.
	 */
	private Handler handler = new Handler();
	private AMapLocation location;// 定位到的地址
	private static LocationTool locationTool;
	/**
	 * Set only on the first getInstance call; contexts passed later are ignored, and this one is
	 * used to send broadcasts.
	 */
	private static Context mContext;
	private Object obj = new Object();
	private final int DESTROY_TIME = 3000;// 停止定时器的时间

	// 定时停止定位
	Runnable runnable = new Runnable() {
		public void run() {
			Log.d(TAG, "runnable run");

			destroy();
		}
	};

	/**
	 * The argument is not kept; the static mContext holds the context.
	 */
	private LocationTool(Context mContext) {

	}

	public AMapLocation getLocation() {
		return location;
	}

	public static LocationTool getInstance(Context context) {
		if (locationTool == null) {
			mContext = context;
			locationTool = new LocationTool(mContext);
		}
		// Runs on every call, not just the first, so each call restarts the 3-second timer.
		locationTool.registerLocationListener(mContext);
		return locationTool;
	}

	public void destroy() {
		try {
			// This is a fresh local result and does not update the location field.
			AMapLocation location = getPosition();
			if (location != null && location.getLatitude() != 0.0) {
				Log.d(TAG, "location has been updated");

				synchronized (obj) {
					if (null != locationManager) {
						locationManager.removeUpdates(this);
						locationManager.destory();
						locationManager = null;
						Log.d(TAG, "locationManager has been destoryed");
					}
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "没有获取到lbs权限");
		}
	}

	/**
	 * 获取纬度
	 * 
	 * @return
	 */
	public double getLatitude() {
		return location != null ? location.getLatitude() : 0.0;
	}

	/**
	 * 获取经度
	 * 
	 * @return
	 */
	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

	private void registerLocationListener(Context mContext) {
		try {
			synchronized (obj) {
				if (locationManager == null) {
					locationManager = LocationManagerProxy
							.getInstance(mContext);
					location = getPosition();
					// Minimum interval is 30000 ms and minimum distance is 0, so any movement
					// counts.
					locationManager.requestLocationUpdates("lbs", 30000, 0, this);
					Log.d(TAG, "create locationManager");
				}
			}
			// Removing the callback first leaves only one pending stop, timed from the latest
			// call.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, DESTROY_TIME);// 3秒后收回所有位置请求
		} catch (SecurityException e) {
			Log.e(TAG, "没有获取到lbs权限");
		} catch (Exception e) {
			Log.e(TAG, "error");
		}
	}

	private AMapLocation getPosition() {
		AMapLocation location = null;

		try {
			// 选择定位方式的条件，SDK会根据条件自动选择最符合条件的定位方式，以获得最好的定位效果
			Criteria criteria = new Criteria();
			// 是否允许产生费用
			criteria.setCostAllowed(false);
			// 精度要求
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			synchronized (obj) {
				if (null != locationManager ) {
					// 只返回已启用的定位方式
					providerName = locationManager.getBestProvider(criteria, true);
				}
			}
			// providerName keeps the value from an earlier lookup if the manager was null this
			// time.
			if (providerName != null) {
				synchronized (obj) {
					if (null != locationManager) {
						location = locationManager.getLastKnownLocation(providerName);
					}	
				}
			} else {
				Log.d("PositionUtil", "经纬度获取失败，请检查网络");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "没有获取到lbs权限");
		}
		return location;
	}

	/**
	 * 对经纬度的事件监听
	 */

	public void onLocationChanged(Location arg0) {
	}

	public void onProviderDisabled(String arg0) {
	}

	public void onProviderEnabled(String arg0) {
	}

	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A latitude of exactly 0.0 is treated as no fix, the same test destroy uses.
		if (null == location || location.getLatitude() == 0.0) {
			return;
		}
		this.location = location;
		Double geoLat = location.getLatitude();
		Double geoLng = location.getLongitude();
		String cityCode = "";
		String desc = "";
		Bundle locBundle = location.getExtras();
		if (locBundle != null) {
			cityCode = locBundle.getString("citycode");
			desc = locBundle.getString("desc");
		}
		String str = ("定位成功:(" + geoLng + "," + geoLat + ")" + "\n精    度    :"
				+ location.getAccuracy() + "米" + "\n定位方式:"
				+ location.getProvider() + "\n定位时间:"
				+ AMapUtil.convertToTime(location.getTime()) + "\n城市编码:"
				+ cityCode + "\n位置描述:" + desc + "\n省:"
				+ location.getProvince() + "\n市:" + location.getCity()
				+ "\n区(县):" + location.getDistrict() + "\n区域编码:"
				+ location.getAdCode() + "\n经度:" + location.getLongitude()
				+ "\n纬度:" + location.getLatitude());
		Log.d(TAG, str);

		// 广播定位结果
		Intent mapIntent = new Intent(StaticNotification.MAP_LOCATION);
		// The intent carries no data; receivers read the stored location through this singleton.
		mContext.sendBroadcast(mapIntent);
	}

}
