/*
 * Asks the server for version information about this Android app. It builds the query from the
 * device market type, a fixed project code and the installed app version, then sends it as a GET
 * through RequestHelper. The JSON reply or the error goes straight to the caller's listeners. A
 * single lazily created instance serves all callers.
 */
package com.renlenia.cardson.request;

import android.content.Context;

import com.android.volley.Response;
import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppUpgradeRequest {
	
	private static AppUpgradeRequest request;
	
	private AppUpgradeRequest(){}
	
	/**
	 * Lazily creates the shared instance on first call, with no locking, and returns the same
	 * object afterwards.
	 */
	public static AppUpgradeRequest getInstance(){
		if(request == null){
			request = new AppUpgradeRequest();
		}
		return request;
	}
	
	public void getAppUpgradeInfo(Context mContext,Response.Listener<JSONObject> successListener,Response.ErrorListener errorListener){
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("marketType", new StringBuilder(String.valueOf(Constant.device.marketType)).toString());
		requestParams.put("projectCode","cardson-android");
		// Element 1 of the array from SystemConfig.getVersionInfo is sent as the appVersion value.
		requestParams.put("appVersion",SystemConfig.getVersionInfo(mContext)[1]);
		RequestHelper.get(mContext, "/version/getVersionInfo", requestParams, successListener, errorListener, "AppUpgrade",true);
	}
}
