/*
 * Reads the app version name, build details and telephony identifiers from Android system APIs.
 * The static methods hold no state and can be called in any order.
 */
package com.renlenia.cardson.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	public static String getAppVersionName(Context context) {
		// Returns null if the package lookup fails; the error is only logged.
		String versionName = null;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.d(TAG, "getAppVersionName error:" + e.getMessage());
		}
		return versionName;
	}

	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static String getSystemSDKVersion() {
		// Build.VERSION.SDK is the older string form of the API level.
		return android.os.Build.VERSION.SDK;
	}

	public static String getSoftwareVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * getDeviceId needs the phone-state permission. A null or empty id falls back to Build.SERIAL.
	 */
	public static String getIMEI(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String deviceId =  tm.getDeviceId();
		if(deviceId == null || "".equals(deviceId)){
			deviceId = android.os.Build.SERIAL;
		}
		return deviceId;
	}

	/**
	 * Produces comma-separated key=value pairs. A null value prints as "null".
	 */
	public static String getDeviceOtherInfo(Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceId_IMEI=" + tm.getDeviceId());
		sb.append(",DeviceSoftwareVersion=" + tm.getDeviceSoftwareVersion());
		sb.append(",PhoneType=" + tm.getPhoneType());
		sb.append(",SimCountryIso=" + tm.getSimCountryIso());
		sb.append(",SimOperator=" + tm.getSimOperator());
		sb.append(",SimOperatorName=" + tm.getSimOperatorName());
		sb.append(",SimSerialNumber=" + tm.getSimSerialNumber());
		sb.append(",SimState=" + tm.getSimState());
		return sb.toString();
	}

}
