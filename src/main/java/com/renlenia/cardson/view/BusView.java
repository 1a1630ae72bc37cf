/*
 * The host screen wires it up. setChildAction supplies the tab callbacks and the empty-state
 * flags, getPostion supplies the coordinates for the detail screen, and loadDataIfNull or
 * searchRouteResult starts a query. The answer arrives in onBusRouteSearched, which first closes
 * the progress dialog and ignores the answer once setIsDestroy(true) was called. Otherwise it
 * either replaces the adapter's list or shows a toast or the no-route view.
 */
package com.renlenia.cardson.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.R;
import com.renlenia.cardson.RouteDetailActivity;
import com.renlenia.cardson.RoutePlanActivity;
import com.renlenia.cardson.adapter.BusAdapter;
import com.renlenia.cardson.entity.BusPathItem;
import com.renlenia.cardson.util.LocationTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Bus route tab. It runs an asynchronous bus search in the current city, lists each path with its
 * lines, duration and walking distance, and opens RouteDetailActivity when a row is tapped.
 */
public class BusView extends BaseView implements AdapterView.OnItemClickListener,
				RouteSearch.OnRouteSearchListener{
	/**
	 * The inflated bus_view layout is added as the first child, so the loading overlay from
	 * initBgView lies above it.
	 */
	private View busView;
	private PullToRefreshListView pullToRefreshBusView;
	private BusAdapter adapter;
	/**
	 * Supplies the bus tab view and showNoDataView. The empty and error branches of the search
	 * callback read it, so it must be set before a search returns.
	 */
	private RoutePlanActivity.OprateChildAction childAction;//父类接口，回调函数
	private RouteSearch routeSearch;
	/**
	 * Passed as the mode of every BusRouteQuery; nothing here changes it from 0.
	 */
	private int busMode = 0;// 公交查询模式
	/**
	 * isFar and isHaveBus only choose the message in showNoRouteView.
	 */
	private boolean isFar;
	private boolean isHaveBus;
	/**
	 * Set by the host when it is torn down, so a late search answer leaves the views alone.
	 */
	private boolean isDestroy;
	/**
	 * Created on the first search and reused after that.
	 */
	private ProgressDialog progDialog = null;
	private double locallatitude,locallongitude,shoplatitude,shoplongitude;

	public BusView(Context context) {
		super(context);
		init();
	}

	public BusView(Context context, AttributeSet attrs){
		super(context,attrs);
		init();
	}

	public BusView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init();
	}

	/**
	 * Order matters here. bus_view must be added before initPullView looks up its list by id, and
	 * the overlay is added after the content so it draws on top.
	 */
	public void init(){
		busView = LayoutInflater.from(mContext).inflate(R.layout.bus_view, null);
		addView(busView);
		initBgView(R.drawable.normal_loading);
		initPullView();
		// This view is the listener, so all three route callbacks arrive here; only the bus
		// callback does anything.
		routeSearch = new RouteSearch(mContext);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * isFar and isHaveBus choose the empty-state message when no bus route is found.
	 */
	public void setChildAction(RoutePlanActivity.OprateChildAction childAction,boolean isFar,boolean isHaveBus){
		this.childAction = childAction;
		this.isFar = isFar;
		this.isHaveBus = isHaveBus;
	}

	/**
	 * Only stores the coordinates so onItemClick can pass them on to the detail screen.
	 */
	public void getPostion(double locallatitude,double locallongitude,double shoplatitude,double shoplongitude){
		this.locallatitude = locallatitude;
		this.locallongitude = locallongitude;
		this.shoplatitude = shoplatitude;
		this.shoplongitude = shoplongitude;
	}

	public void setIsDestroy(boolean isDestroy){
		this.isDestroy = isDestroy;
	}

	private void initPullView(){
		pullToRefreshBusView = (PullToRefreshListView)findViewById(R.id.pullToRefreshBusView);
		pullToRefreshBusView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshBusView.setShowIndicator(false);
		pullToRefreshBusView.setOnItemClickListener(this);
		// The adapter starts empty, which is what lets loadDataIfNull start the first search.
		adapter = new BusAdapter(mContext);
		pullToRefreshBusView.setAdapter(adapter);
	}

	/*
	 * 当没有数据,或者第一次进入时执行
	 */
	public void loadDataIfNull(LatLonPoint startPoint,LatLonPoint endPoint){
		// A null list and an empty list both trigger a search. An existing result is kept, for
		// example when the tab is shown again.
		if(adapter.getList() == null || adapter.getList().size() == 0){
			searchRouteResult(startPoint, endPoint);
		}
	}

	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The dialog is shown before the query and dismissed only in onBusRouteSearched.
		showProgressDialog();
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// The bus query needs a city, taken from the last known location.
		AMapLocation location = LocationTool.getInstance(mContext).getLocation();
		// Without a known location the city is an empty string, and the query is still sent.
		String cityName = location != null ? location.getCity() : "";
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, cityName, 0);
		routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen receives every value inside a single Bundle under the extra key
		// "bundle"; routeType is set to 1 here.
		Intent intent = new Intent(mContext,RouteDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("routeType", 1);
		// The list counts one leading row, so the tapped item is position - 1.
		BusPathItem item = adapter.getList().get(position-1);
		bundle.putInt("position",position-1);
		bundle.putDouble("locallatitude", locallatitude);
		bundle.putDouble("locallongitude", locallongitude);
		bundle.putDouble("shoplatitude", shoplatitude);
		bundle.putDouble("shoplongitude", shoplongitude);
		// Duration and distance are the ints stored when the results were built; instruction
		// carries the joined line names.
		bundle.putInt("duration", item.getDuratation());
		bundle.putInt("distance", item.getDistance());
		bundle.putString("instruction", item.getBusLineName());
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The same dialog object is reused, and its settings are applied again on each search.
		if (progDialog == null)
			progDialog = new ProgressDialog(mContext);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		// Does nothing if no search has created the dialog yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * The view registers no click targets of its own; rows are handled in onItemClick.
	 */
	@Override
	public void onClickEffective(View v) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// The dialog is closed before the isDestroy check, so it does not stay on screen after the
		// host is gone.
		dissmissProgressDialog();
		if(isDestroy){
			return;
		}
		// On rCode 0 with no paths, the no-route view appears only while the bus tab is visible;
		// otherwise a no-result toast is shown.
		if (rCode == 0) {
			if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
				List<BusPathItem> busPathItemList = new ArrayList<BusPathItem>();
				for (int i = 0; i < result.getPaths().size(); i++) {
					BusPath busPath = result.getPaths().get(i);
					// The row names the lines ridden in order, e.g. "10路→地铁1号线".
					StringBuilder lineNames = new StringBuilder();
					for (BusStep busStep : busPath.getSteps()) {
						// Steps without a bus line, such as walking steps, add nothing, so a path
						// with no line at all gets an empty name.
						if (busStep.getBusLine() != null) {
							if (lineNames.length() > 0) {
								lineNames.append("→");
							}
							lineNames.append(busStep.getBusLine().getBusLineName());
						}
					}
					// Duration, walking distance and distance are cast to int, dropping any
					// fraction.
					busPathItemList.add(new BusPathItem(lineNames.toString(), (int) busPath.getDuration(),
							(int) busPath.getWalkDistance(), (int) busPath.getDistance(), busPath.getSteps()));
				}
				// New results replace the list rather than append to it.
				adapter.clear();
				adapter.addAll(busPathItemList);
				adapter.notifyDataSetChanged();
			} else if (childAction.getTabwitchBus().getVisibility() == View.VISIBLE) {
				showNoRouteView();
			} else {
				ResultToast.show(getContext(), getResources().getString(R.string.no_result),-1,1);
			}
		} else if (rCode == 27) {
			ResultToast.show(getContext(), getResources().getString(R.string.error_network),-1,1);
		} else if (rCode == 32) {
			ResultToast.show(getContext(), getResources().getString(R.string.error_key),-1,1);
		} else if (childAction.getTabwitchBus().getVisibility() == View.VISIBLE) {
			showNoRouteView();
		}
	}

	/** Too far suggests driving (the car tab), too close walking (the foot tab). */
	private void showNoRouteView() {
		// isFar is checked first, so its message wins even when isHaveBus is false.
		if (isFar) {
			childAction.showNoDataView(childAction.getTabwitchBus(),
					getResources().getString(R.string.far_distance_text),
					getResources().getString(R.string.suggest_drive_text));
		} else if (!isHaveBus) {
			// The too-close text is used only when isHaveBus is false.
			childAction.showNoDataView(childAction.getTabwitchBus(),
					getResources().getString(R.string.too_close_text), "");
		} else {
			childAction.showNoDataView(childAction.getTabwitchBus(),
					getResources().getString(R.string.not_have_route_text), "");
		}
	}

	/**
	 * This view starts only bus searches, so the drive and walk callbacks stay empty.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

}
