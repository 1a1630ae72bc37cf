/*
 * Shows the alternative driving routes between two points in a pull-to-refresh list and opens a
 * detail screen when a route is tapped. searchRouteResult shows a spinner dialog and starts an
 * asynchronous drive query on the RouteSearch created in init. The answer arrives in
 * onDriveRouteSearched, which turns each returned path into a DrivePathItem and replaces the
 * adapter contents. The coordinates given to getPostion are only forwarded to the detail screen;
 * the search itself uses the LatLonPoints passed in. setChildAction must be called before a search
 * ends with an unlisted result code, and setIsDestroy(true) makes late answers be ignored.
 */
package com.renlenia.cardson.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.R;
import com.renlenia.cardson.RouteDetailActivity;
import com.renlenia.cardson.RoutePlanActivity;
import com.renlenia.cardson.adapter.CarAdapter;
import com.renlenia.cardson.entity.DrivePathItem;

import java.util.ArrayList;
import java.util.List;

public class CarView extends BaseView implements AdapterView.OnItemClickListener,View.OnClickListener,RouteSearch.OnRouteSearchListener{
	private View carView;
	private RouteSearch routeSearch;
	/**
	 * Holds the last result that had at least one path; it is written and read only inside
	 * onDriveRouteSearched.
	 */
	private DriveRouteResult driveRouteResult;
	/**
	 * Passed unchanged as the mode argument of every DriveRouteQuery; nothing here changes it from
	 * 0.
	 */
	private int drivingMode = 0;// 驾车模式
	private ProgressDialog progDialog = null;// 搜索时进度条
	private CarAdapter adapter;
	private double locallatitude,locallongitude,shoplatitude,shoplongitude;
	private RoutePlanActivity.OprateChildAction childAction;
	private PullToRefreshListView pullToRefreshCarView;
	/**
	 * When true, onDriveRouteSearched drops the answer but still closes the progress dialog.
	 */
	private boolean isDestroy;
	
	/**
	 * Stores both coordinate pairs only so that onItemClick can put them into the detail bundle.
	 */
	public void getPostion(double locallatitude,double locallongitude,double shoplatitude,double shoplongitude){
		this.locallatitude=locallatitude;
		this.locallongitude=locallongitude;
		this.shoplatitude=shoplatitude;
		this.shoplongitude=shoplongitude;
	}

	public void setChildAction(RoutePlanActivity.OprateChildAction childAction) {
		this.childAction = childAction;
	}

	public void setIsDestroy(boolean isDestroy) {
		this.isDestroy = isDestroy;
	}

	public CarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CarView(Context context) {
		super(context);
		init();
	}
	
	public void init(){
		carView = LayoutInflater.from(mContext).inflate(R.layout.car_view, null);
		this.addView(carView);
		
		initBgView(R.drawable.normal_loading);
		
		initPullView();
		
		// The listener is registered once, so every query from searchRouteResult reports back to
		// this instance's onDriveRouteSearched.
		routeSearch = new RouteSearch(mContext);
		routeSearch.setRouteSearchListener(this);
	}
	
	private void initPullView(){
		pullToRefreshCarView = (PullToRefreshListView) findViewById(R.id.pullToRefreshCarView);
		 // 点击事件将会传递给ListView
		pullToRefreshCarView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshCarView.setShowIndicator(false);
		pullToRefreshCarView.setOnItemClickListener(this);
		adapter = new CarAdapter(mContext);
		pullToRefreshCarView.setAdapter(adapter);
	}

	public void loadDataIfNull(LatLonPoint mStartPoint, LatLonPoint mEndPoint){
		// A query runs only when the list was never filled or is empty, so returning to this view
		// keeps an earlier result instead of searching again.
		if (adapter.getList() == null){
			searchRouteResult(mStartPoint, mEndPoint);
		} else if (adapter.getList() != null && adapter.getList().size() == 0){
			searchRouteResult(mStartPoint, mEndPoint);
		}
	}
	
	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint mStartPoint,LatLonPoint mEndPoint) {
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		final RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,drivingMode, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		// Returns at once; the spinner stays up until onDriveRouteSearched dismisses it or the
		// user cancels it.
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, RouteDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("routeType", 2);
		// List positions are shifted down by one, so position 1 maps to index 0 of the adapter
		// list; the same index is used for the three route values below.
		bundle.putInt("position", position-1);
		bundle.putDouble("locallatitude", locallatitude);
		bundle.putDouble("locallongitude", locallongitude);
		bundle.putDouble("shoplatitude", shoplatitude);
		bundle.putDouble("shoplongitude", shoplongitude);
		
		bundle.putInt("duration", ((DrivePathItem) adapter.getList().get(position-1)).getDuratation());
		bundle.putInt("distance", ((DrivePathItem) adapter.getList().get(position-1)).getDistance());
		bundle.putString("instruction", ((DrivePathItem) adapter.getList().get(position-1)).getRoadName());
		
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onClickEffective(View v) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Dismissed before the isDestroy check so the spinner closes even when the answer is
		// ignored.
		dissmissProgressDialog();
		if(!isDestroy){
			// Only rCode 0 is treated as a returned search. 27 and 32 show the error_network and
			// error_key toasts, and any other code shows the not_have_route_text empty view, but
			// only if the car tab is visible.
			if (rCode == 0) {
				Log.d("TAG", result.toString());
				if (result != null && result.getPaths() != null){
					if (result.getPaths().size() > 0) {
						driveRouteResult = result;
						List<DrivePathItem> busPathItemList = new ArrayList<DrivePathItem>();
						// One DrivePathItem per path, with duration and distance truncated to int.
						for(int i=0;i<driveRouteResult.getPaths().size();i++){
							DrivePathItem drivePathItem = new DrivePathItem();
							DrivePath drivePath = driveRouteResult.getPaths().get(i);
							drivePathItem.setDuratation((int)drivePath.getDuration());
							drivePathItem.setDistance((int)drivePath.getDistance());
							String instruction = "";
							List<DriveStep> driveSteps = drivePath.getSteps();
							// Keeps the road of the last step that has a non-empty name; for
							// example, steps named "A", "" and "B" give "B".
							for(int j=0;j<driveSteps.size();j++){
								DriveStep driveStep = driveSteps.get(j);
								String instructionTest = driveStep.getRoad();
								if (instructionTest != null && !"".equals(instructionTest)){
									instruction = driveStep.getRoad();
								}
							}
							// instruction is still the initial literal only when no step had a
							// road name, and then the placeholder string is used.
							if(instruction =="")
								instruction = this.getContext().getResources().getString(R.string.no_name_road_text);
							drivePathItem.setRoadName(instruction);
							busPathItemList.add(drivePathItem);
						}
						// Clear followed by addAll replaces the previous routes instead of
						// appending to them.
						adapter.clear();
						adapter.addAll(busPathItemList);
						adapter.notifyDataSetChanged();
					} else{
						ResultToast.show(getContext(), getResources().getString(R.string.no_result),-1,1);
					}
				} else {
					ResultToast.show(getContext(), getResources().getString(R.string.no_result),-1,1);
				}
			} else if (rCode == 27) {
				ResultToast.show(getContext(), getResources().getString(R.string.error_network),-1,1);
			} else if (rCode == 32) {
				ResultToast.show(getContext(), getResources().getString(R.string.error_key),-1,1);
			} else {
				if(childAction.getTabwitchCar().getVisibility()==View.VISIBLE)
					childAction.showNoDataView(childAction.getTabwitchCar(), getResources().getString(R.string.not_have_route_text), "");
			}
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
		
	}
	
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// One dialog is reused across searches, and its settings are applied again on each show.
		if (progDialog == null)
			progDialog = new ProgressDialog(mContext);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Cancelable, so the back key can close the spinner; nothing here cancels the query, and
		// its answer is still delivered.
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

}
