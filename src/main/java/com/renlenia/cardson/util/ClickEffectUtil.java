package com.renlenia.cardson.util;

import android.util.Log;

public class ClickEffectUtil {
	
	private static long lastClickTime = 0;
	
	// Returns true when called again within one second of the last recorded click
	public static boolean isRepeatedClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		Log.d("ClickEffectUtil", "timeD:"+timeD);
		if ( 0 < timeD && timeD < 1000) {   
	        return true;   
	    }   
	    lastClickTime = currentTime;   
	    return false;   
	}
}
