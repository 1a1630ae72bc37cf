/*
 * Keeps the locally stored shop-type and area lists current. The stored data version in each
 * DataConfig row is compared with the matching Constant version, and the server is asked for
 * changes when the stored one is lower. A press of the home key, seen through
 * ACTION_CLOSE_SYSTEM_DIALOGS, starts both checks. Each request posts the last known update time,
 * parses the reply into entities, and passes them to an AsyncTask on the thread pool. That task
 * writes the rows and advances the DataConfig row. Two flags stop a second request of the same
 * kind from starting while one is still running.
 */
package com.renlenia.cardson.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Area;
import com.renlenia.cardson.entity.DataConfig;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;
import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseDataUpgradeService extends Service {

	private final String TAG = "BaseDataUpgradeService";
	
	private static final String DATA_CONFIG_TYPE_SHOPTYPE="shoptype";
	private static final String DATA_CONFIG_TYPE_AREA="area";

	/**
	 * Set to the application context in onCreate. The check methods and both save tasks read it,
	 * while the request methods use their parameter of the same name.
	 */
	private static Context mContext;
	
	/**
	 * Set to true when requestShopType starts a request. It goes back to false on a non-zero
	 * status, a JSON error, a network error, or when SaveShopTypeTask finishes; while it is true,
	 * further calls do nothing. areaRefresh works the same way for areas.
	 */
	private boolean shopTypeRefresh;
	private boolean areaRefresh;
	
	private HomeKeyBroadcastReceiver mHomeKeyBroadcastReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext=getApplicationContext();
		
		// The receiver is registered when the service is created, so home-key checks can run only
		// while this service exists.
		mHomeKeyBroadcastReceiver=new HomeKeyBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(mHomeKeyBroadcastReceiver, intentFilter);
	}
	
	/**
	 * Parses the stored versionLasted as a float and compares it with Constant.shopTypeVersion.
	 * For example, a stored "1.0" against a constant of 1.5 starts a request, and a stored "1.5"
	 * does not. A missing row is only logged. A null or non-numeric version throws inside the try
	 * and is logged by the catch-all, so no request is made.
	 */
	private void checkShopTypeVersion(){
		try {
			DataConfig dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_SHOPTYPE);
			if(dataConfig!=null){
				float appVal = Float.parseFloat(dataConfig.getVersionLasted());
				if(appVal<Constant.shopTypeVersion){
					requestShopType(mContext);
				}
			}else{
				Log.e(TAG, "DataConfig db no data");
			}
		} catch (Exception e) {
			Log.e(TAG, "shopType data upgrade error.");
		}
	}
	
	/**
	 * Same check for areas, compared against Constant.areaVersion.
	 */
	private void checkAreaVersion(){
		try {
			DataConfig dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_AREA);
			if(dataConfig!=null){
				float appVal = Float.parseFloat(dataConfig.getVersionLasted());
				if(appVal<Constant.areaVersion){
					requestArea(mContext);
				}
			}else{
				Log.e(TAG, "DataConfig db no data");
			}
		} catch (Exception e) {
			Log.e(TAG, "shopType data upgrade error.");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	/**
	 * Being synchronized makes the test-and-set of areaRefresh atomic among callers. It covers
	 * only the setup and the call to RequestHelper.post; the callbacks run later and change the
	 * flag on their own.
	 */
	public synchronized void requestArea(final Context mContext) {
		if(!areaRefresh){
			areaRefresh = true;
			Map<String, String> map = new HashMap<String, String>();
			DataConfig dataConfig = null;
			try {
				dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_AREA);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// The stored last update time is sent URL-encoded as UTF-8. With no DataConfig row,
			// the current time in YYYY_MM_DD_HH_MM_SS form is sent instead. If encoding fails,
			// only a stack trace is printed and the request goes out without updatetime.
			try {
				if(dataConfig!=null){
					map.put("updatetime", URLEncoder.encode(dataConfig.getUpdateTimeLasted(),"UTF-8"));
				}else{
					map.put("updatetime",URLEncoder.encode(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS),"UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			RequestHelper.post(mContext,"/shop/getList", map, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d("TAG", "response -> " + response.toString());
					try {
						int status = response.getInt("status");
						// For areas, a status of either 0 or 20 counts as success. Any other
						// status clears the flag, so a later home-key press can try again.
						if(status==0 || status==20){
							String maxTime = null;
							// maxTime is the MaxTime field of the first object in the maxTime
							// array. It stays null if the array is absent or empty; the save task
							// then writes the rows but leaves DataConfig unchanged.
							if(response.has("maxTime")){
								JSONArray maxTimeArray = response.getJSONArray("maxTime");
								if(maxTimeArray!=null && maxTimeArray.length()>0){
									JSONObject maxTimeObj = (JSONObject) maxTimeArray.get(0);
									if(maxTimeObj!=null){
										maxTime = maxTimeObj.getString("MaxTime");
									}
								}
							}
							List<Area> areaList = new ArrayList<Area>();
							if(response.has("list")){
								JSONArray list = response.getJSONArray("list");
								// Each list element becomes one Area, with StringUtil turning null
								// JSON values into numbers or strings.
								for (int i = 0; i < list.length(); i++) {
									JSONObject jsonObj = (JSONObject) list.get(i);
									Area area = new Area();
									area.setAreaId(StringUtil.nullToNumber(jsonObj.get("ID")));
									area.setAreaName(StringUtil.nullToString(jsonObj.get("AreaName")));
									area.setIsHot(0);	//0:非热门 1：热门
									area.setIsUsed(StringUtil.nullToNumber(jsonObj.get("IsUse")));
									area.setParentId(StringUtil.nullToNumber(jsonObj.get("ParentID")));
									area.setAreaOrder(StringUtil.nullToNumber(jsonObj.get("OrderNum")));
									area.setUpdateTime(StringUtil.nullToString(jsonObj.get("UpdateTime")));
									areaList.add(area);
								}
							}
							// areaRefresh stays true here; SaveAreaTask.onPostExecute clears it
							// once the rows are written.
							SaveAreaTask asyncTask = new SaveAreaTask();
							asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,areaList,maxTime);
						}else{
							areaRefresh = false;
							Log.d(TAG, "upgrade area version faulure.");
						}
					} catch (JSONException e) {
						// A missing status or a malformed list also clears the flag, so the
						// refresh can be retried later.
						areaRefresh = false;
						Log.e(TAG, "upgrade area version faulure.");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network or server error clears the flag as well.
					areaRefresh = false;
					Log.e(TAG, error.getMessage(), error);
				}
			}, TAG, true);
		}
	}
	
	/**
	 * Follows the same steps as requestArea, except that it calls the type-list endpoint and
	 * accepts only status 0.
	 */
	public synchronized void requestShopType(final Context mContext) {
		if(!shopTypeRefresh){
			shopTypeRefresh = true;
			Map<String, String> map = new HashMap<String, String>();
			DataConfig dataConfig = null;
			try {
				dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_SHOPTYPE);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			try {
				if(dataConfig!=null){
					// Here the last update time is encoded with the one-argument
					// URLEncoder.encode, which uses the platform default charset.
					map.put("updatetime", URLEncoder.encode(dataConfig.getUpdateTimeLasted()));
				}else{
					map.put("updatetime",URLEncoder.encode(DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS),"UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			RequestHelper.post(mContext,"/shop/getTypeList", map, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, "response -> " + response.toString());
					try {
						int status = response.getInt("status");
						if(status==0){
							String maxTime = null;
							if(response.has("maxTime")){
								JSONArray maxTimeArray = response.getJSONArray("maxTime");
								if(maxTimeArray!=null && maxTimeArray.length()>0){
									JSONObject maxTimeObj = (JSONObject) maxTimeArray.get(0);
									if(maxTimeObj!=null){
										maxTime = maxTimeObj.getString("MaxTime");
									}
								}
							}
							List<ShopType> shopTypeList = new ArrayList<ShopType>();
							if(response.has("list")){
								JSONArray list = response.getJSONArray("list");
								for (int i = 0; i < list.length(); i++) {
									JSONObject jsonObj = (JSONObject) list.get(i);
									ShopType shopType = new ShopType();
									shopType.setParentId(StringUtil.nullToNumber(jsonObj.get("ParentID")));
									shopType.setShopOrder(StringUtil.nullToNumber(jsonObj.get("OrderNum")));
									// Pic holds a JSON object serialized as a string, and only its
									// HeadPic field is kept as the picture URL. An empty Pic
									// leaves picUrl unset. A Pic that is not valid JSON throws
									// JSONException, which drops the whole reply and clears the
									// flag.
									if(!"".equals(StringUtil.nullToString(jsonObj.get("Pic")))){
										shopType.setPicUrl(StringUtil.nullToString(new JSONObject(StringUtil.nullToString(jsonObj.get("Pic"))).get("HeadPic")));
									}
									shopType.setShopTypeId(StringUtil.nullToNumber(jsonObj.get("ID")));
									shopType.setShopTypeName(StringUtil.nullToString(jsonObj.get("Name")));
									shopType.setUpdateTime(StringUtil.nullToString(jsonObj.get("UpdateTime")));
									shopType.setIsUsed(StringUtil.nullToNumber(jsonObj.get("IsUse")));
									shopTypeList.add(shopType);
								}
							}
							SaveShopTypeTask asyncTask = new SaveShopTypeTask();
							asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,shopTypeList,maxTime);
						}else{
							shopTypeRefresh = false;
							Log.d("ShopTypeBO", "upgrade shoptype failure.");
						}
					} catch (JSONException e) {
						shopTypeRefresh = false;
						Log.d("ShopTypeBO", "upgrade shoptype failure.");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					shopTypeRefresh = false;
					Log.e("TAG", error.getMessage(), error);
				}
			}, TAG, true);
		}
	}

	/**
	 * The first parameter is the parsed list and the second is maxTime or null. The task reads the
	 * DataConfig row again and checks the version again, so nothing is written if the stored
	 * version is empty or has already reached the constant. Rows are saved one at a time. The
	 * row's update time and version, for example 2.0f stored as "2.0", advance only when maxTime
	 * is non-empty. A SQLException is logged and the task ends early.
	 */
	public class SaveShopTypeTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if(params[0]!=null){
					@SuppressWarnings("unchecked")
					List<ShopType> shopTypeList = (List<ShopType>)params[0];
					String maxTime = null;
					if(params[1]!=null){
						maxTime =  (String)params[1];
					}
					DataConfig dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_SHOPTYPE);
					if(dataConfig!=null && dataConfig.getVersionLasted()!=null && !"".equals(dataConfig.getVersionLasted())){
						float appVal = Float.parseFloat(dataConfig.getVersionLasted());
						if(appVal<Constant.shopTypeVersion){
							if(shopTypeList!=null){
								for (int i = 0; i < shopTypeList.size(); i++) {
									ShopType shopType = shopTypeList.get(i);
									DBTool.getInstance().saveOrUpdateShopType(shopType,mContext);
								}
							}
							if(maxTime!=null && !"".equals(maxTime)){
								dataConfig.setUpdateTimeLasted(maxTime);
								dataConfig.setVersionLasted(String.valueOf(Constant.shopTypeVersion));
								DBTool.getInstance().saveOrUpdateDataConfig(mContext,dataConfig);
							}
						}
					}
				}
			} catch (SQLException e) {
				Log.e("SaveTask", "SaveTask error.");
			}
			return null;
		}
		
		/**
		 * Runs whether or not anything was saved: it clears the flag and broadcasts the reload
		 * action for shop types.
		 */
		@Override
		protected void onPostExecute(Object result) {
			shopTypeRefresh = false;
			Intent intent = new Intent("com.renlenia.cardson.reload.shoptype");
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Does the same for areas, using Constant.areaVersion and saveOrUpdateArea.
	 */
	public class SaveAreaTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if(params[0]!=null){
					@SuppressWarnings("unchecked")
					List<Area> areaList = (List<Area>)params[0];
					String maxTime = null;
					if(params[1]!=null){
						maxTime =  (String)params[1];
					}
					DataConfig dataConfig = DBTool.getInstance().getDataConfigByDataType(mContext,DATA_CONFIG_TYPE_AREA);
					if(dataConfig!=null && dataConfig.getVersionLasted()!=null && !"".equals(dataConfig.getVersionLasted())){
						float appVal = Float.parseFloat(dataConfig.getVersionLasted());
						if(appVal<Constant.areaVersion){
							if(areaList!=null){
								for (int i = 0; i < areaList.size(); i++) {
									Area area = areaList.get(i);
									DBTool.getInstance().saveOrUpdateArea(area,mContext);
								}
							}
							if(maxTime!=null && !"".equals(maxTime)){
								dataConfig.setUpdateTimeLasted(maxTime);
								dataConfig.setVersionLasted(String.valueOf(Constant.areaVersion));
								DBTool.getInstance().saveOrUpdateDataConfig(mContext,dataConfig);
							}
						}	
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Only clears areaRefresh; unlike SaveShopTypeTask, it sends no reload broadcast.
		 */
		@Override
		protected void onPostExecute(Object result) {
			areaRefresh = false;
		}
	}
	
	/**
	 * Tells the home key apart from recent apps by the reason extra of the close-system-dialogs
	 * broadcast. Only the home key starts both version checks; recent apps is only printed.
	 */
	public class HomeKeyBroadcastReceiver extends BroadcastReceiver {
		  private final String SYSTEM_REASON = "reason"; 
		  private final String SYSTEM_HOME_KEY = "homekey"; 
		  private final String SYSTEM_RECENT_APPS = "recentapps"; 
		  @Override 
		  public void onReceive(Context context, Intent intent) {
			  if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { 
				  String systemReason = intent.getStringExtra(SYSTEM_REASON); 
				  if (systemReason != null) { 
					  if (systemReason.equals(SYSTEM_HOME_KEY)) {
						  Log.d(TAG, "按下HOME键");
						  checkShopTypeVersion();
						  checkAreaVersion();
					  } else if (systemReason.equals(SYSTEM_RECENT_APPS)) {
						  System.out.println("按下RECENT_APPS键");
					  }
				  }
			  }
		  }
	}
}
