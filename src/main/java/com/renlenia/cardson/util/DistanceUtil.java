/*
 * Formats a distance in meters as display text in meters or kilometres. It also computes the
 * great-circle distance in meters between two coordinates.
 */
package com.renlenia.cardson.util;

import android.content.Context;

import com.renlenia.cardson.R;

public class DistanceUtil {

	/**
	 * 根据距离自动进行单位换算
	 */
	public static String calculate(Context mContext, double distance){
		// The default is whole meters, truncated, so 523.9 becomes "523" plus the meter label.
		String ret = new StringBuilder(String.valueOf((int)distance)).append(mContext.getResources().getString(R.string.meter_text)).toString();
		// Checks run in order. Zero or less gives "". Over 1000 gives kilometres, while exactly
		// 1000 stays "1000" meters because 1000/1000 is not greater than 1. Under 50 gives "<50".
		// Anything else keeps the default.
		if(distance <= 0){
			ret = "";
		}else if((distance / 1000) > 1){
			double doubleDistance = distance / 1000;
			// This branch needs the kilometre value to be a multiple of 1000, so the distance must
			// be at least 1,000,000 m. Other values, such as 2500 m giving 2.5, go through the
			// RegValidatorUtils helpers.
			if(doubleDistance % 1000 == 0){
				ret = new StringBuilder(String.valueOf((int)doubleDistance)).append(mContext.getResources().getString(R.string.kilometre_text)).toString();
			}else{
				ret = new StringBuilder(String.valueOf(RegValidatorUtils.subZeroAndDot(RegValidatorUtils.subPointOne(doubleDistance)))).append(mContext.getResources().getString(R.string.kilometre_text)).toString();
			}
		}else if(distance < 50){
			ret = "<50"+mContext.getResources().getString(R.string.meter_text);
		}
		return ret;
	}
	
	/**
	* 根据两个位置的经纬度，来计算两地的距离（单位为M）
	* @param lng1 位置1经度
	* @param lat1 位置1纬度
	* @param lng2 位置2经度
	* @param lat2 位置2纬度
	*/
	public static double distanceByLngLat(double lng1, double lat1,double lng2, double lat2) {
	    // Uses the haversine formula on a sphere. Degrees become radians, a is the latitude
	    // difference and b is the longitude difference. Note that the arguments take longitude
	    // before latitude.
	    double radLat1 = Math.PI * lat1 / 180.0;
	    double radLat2 = Math.PI * lat2 / 180.0;
	    double a = radLat1 - radLat2;
	    double b = Math.PI * lng1 / 180.0 - Math.PI * lng2 / 180.0;
	    double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
	    + Math.cos(radLat1) * Math.cos(radLat2)
	    * Math.pow(Math.sin(b / 2), 2)));
	    s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
	    // Rounds to four decimal places, so 1234.56789 becomes 1234.5679.
	    s = Math.round(s * 10000) / 10000.0;
	    return s;
	}
}
