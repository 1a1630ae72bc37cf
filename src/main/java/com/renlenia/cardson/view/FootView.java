/*
 * Lists walking routes between two points, computed asynchronously through the AMap RouteSearch
 * service, and opens a detail screen for a tapped route. Every constructor runs init, which
 * inflates the layout, sets up the pull list and its adapter, and registers this view as the
 * search listener. The host should call setChildAction and getPostion first: the failure branch of
 * onWalkRouteSearched calls into childAction, and onItemClick forwards the stored coordinates.
 * loadDataIfNull or searchRouteResult shows a spinner and starts the query. The callback hides the
 * spinner, does nothing more once setIsDestroy(true) was called, and otherwise fills the adapter
 * or shows an error.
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

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.R;
import com.renlenia.cardson.RouteDetailActivity;
import com.renlenia.cardson.RoutePlanActivity;
import com.renlenia.cardson.adapter.FootAdapter;
import com.renlenia.cardson.entity.WalkPathItem;

import java.util.ArrayList;
import java.util.List;

public class FootView extends BaseView implements AdapterView.OnItemClickListener,View.OnClickListener,
				RouteSearch.OnRouteSearchListener{
	private View footView;
	private WalkRouteResult walkRouteResult;
	private PullToRefreshListView pullToRefreshFootView;
	private FootAdapter adapter;
	private RoutePlanActivity.OprateChildAction childAction;//父类接口，回调函数
	private RouteSearch routeSearch;
	/**
	 * This mode is passed into every walk query and is not changed anywhere in this class.
	 */
	private int walkMode = RouteSearch.WalkDefault;
	/**
	 * isFar and isHaveBus decide which no-route message appears when the search returns an
	 * unlisted code.
	 */
	private boolean isFar ;
	private boolean isHaveBus;
	/**
	 * Set by the host so that a search result arriving late leaves the adapter and toasts
	 * untouched.
	 */
	private boolean isDestroy;
	private ProgressDialog progDialog = null;
	private double locallatitude,locallongitude,shoplatitude,shoplongitude;
	public FootView(Context context) {
		super(context);
		init();
	}
	
	public FootView(Context context, AttributeSet attrs){		
		super(context,attrs);
		init();
	}
	
	public FootView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	/**
	 * The layout must be added before initPullView, because its findViewById looks up the list
	 * inside the inflated layout.
	 */
	public void init(){
		footView = LayoutInflater.from(mContext).inflate(R.layout.foot_view1, null);
		addView(footView);
		initBgView(R.drawable.normal_loading);
		initPullView();
		routeSearch = new RouteSearch(mContext);
		routeSearch.setRouteSearchListener(this);
	}
	
	/**
	 * The Boolean arguments are unboxed into primitive fields, so passing null throws a
	 * NullPointerException.
	 */
	public void setChildAction(RoutePlanActivity.OprateChildAction childAction,Boolean isFar,Boolean isHaveBus){
		this.childAction = childAction;
		this.isFar = isFar;
		this.isHaveBus = isHaveBus;
	}
	
	/**
	 * These coordinates are only stored here, to be forwarded to the detail activity in
	 * onItemClick.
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
		pullToRefreshFootView = (PullToRefreshListView)findViewById(R.id.pullToRefreshFootView);
		pullToRefreshFootView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshFootView.setShowIndicator(false);
		pullToRefreshFootView.setOnItemClickListener(this);
		
		adapter = new FootAdapter(mContext);
		pullToRefreshFootView.setAdapter(adapter);
		
	}
	
	/*
	 * 当没有数据,或者第一次进入时执行
	 */
	public void loadDataIfNull(LatLonPoint startPoint,LatLonPoint endPoint){
		// Searches only while the list is null or empty, so repeat calls after routes are loaded
		// do nothing.
		if(adapter.getList() == null || (adapter.getList() != null && adapter.getList().size() == 0)){
			searchRouteResult(startPoint, endPoint);
		}		
	}
	
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// The spinner stays up until onWalkRouteSearched dismisses it, whatever the result.
		showProgressDialog();
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
       
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
        routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询  
    }

	@Override
	public void onClick(View v) {
		
	}
	
	@Override   
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	   
       // List positions are one ahead of adapter indexes because the pull-to-refresh list counts a
       // header row. For example, position 1 reads adapter item 0.
       Intent intent = new Intent(mContext,RouteDetailActivity.class);
       Bundle bundle = new Bundle();
       bundle.putInt("routeType", 3);
       bundle.putInt("position",position-1);
       bundle.putDouble("locallatitude", locallatitude);
       bundle.putDouble("locallongitude", locallongitude);
       bundle.putDouble("shoplatitude", shoplatitude);
       bundle.putDouble("shoplongitude", shoplongitude);
     
       // Duration and distance are the int values truncated in onWalkRouteSearched, and
       // instruction carries the row's road name.
       bundle.putInt("duration", adapter.getList().get(position-1).getDuration());
       bundle.putInt("distance", adapter.getList().get(position-1).getDistance());
       bundle.putString("instruction", adapter.getList().get(position-1).getRoadName());
       intent.putExtra("bundle", bundle);
       mContext.startActivity(intent);
	}
	
	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused on later searches, and its settings are reapplied
		// each time.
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
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onClickEffective(View v) {
		
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Dismissed first, so the spinner closes even when the view is destroyed or the search
		// failed.
		dissmissProgressDialog();
		if(!isDestroy){
			// Code 0 means success. Code 27 shows the network error text, 32 shows the key error
			// text, and any other code falls through to the no-route branch.
			if (rCode == 0) {  
			    if (result != null && result.getPaths() != null  
			            && result.getPaths().size() > 0) {  
			        walkRouteResult = result;  
			        List<WalkPathItem> walkPathItemList = new ArrayList<WalkPathItem>();
			        for(int i=0;i<walkRouteResult.getPaths().size();i++){
			        	WalkPathItem walkPathItem = new WalkPathItem();
			        	
			        	WalkPath walkPath = walkRouteResult.getPaths().get(i);
			        	// Fractions are dropped by the int cast, so a distance of 812.6 is stored
			        	// as 812.
			        	walkPathItem.setDistance((int)walkPath.getDistance());
			        	walkPathItem.setDuration((int)walkPath.getDuration());
			        	List<WalkStep> walkStepList = walkPath.getSteps();
			        	String roadName = "";
			        	// Keeps the last non-empty road name among the steps. Steps with roads
			        	// "A", "", "B" yield "B".
			        	for(int j=0;j<walkStepList.size();j++){
			        		WalkStep walkStep = walkStepList.get(j);
			        		if(walkStep.getRoad() != null && !"".equals(walkStep.getRoad())){
			        			roadName = walkStep.getRoad();
			        		}
			        	}
			        	// This reference comparison matches because roadName still holds the same
			        	// "" literal assigned above when no step had a road.
			        	if(roadName == ""){
			        		roadName = getContext().getResources().getString(R.string.no_name_road_text);
			        	}
			        	walkPathItem.setRoadName(roadName);
			        	walkPathItemList.add(walkPathItem);
			        }	
			        // The old rows are replaced rather than appended to.
			        adapter.clear();
			        adapter.addAll(walkPathItemList);
			        adapter.notifyDataSetChanged();   
			    } else {  
			    	ResultToast.show(getContext(), getResources()
			    			.getString(R.string.no_result),-1,
			    				1);
			    }  
			} else if (rCode == 27) {  
				 ResultToast.show(getContext(), getResources().getString(R.string.error_network),-1,1);
			} else if (rCode == 32) {  
				 ResultToast.show(getContext(), getResources().getString(R.string.error_key),-1,1);
			} else {  
				// Needs childAction to be set. The message is shown only while the foot tab is
				// visible: "no route" when neither far nor bus applies, otherwise "too far" with a
				// drive suggestion.
				if(!isFar && !isHaveBus){
					if(childAction.getTabwitchFoot().getVisibility() == View.VISIBLE){
						//显示无路线信息
						childAction.showNoDataView(childAction.getTabwitchFoot(),
								getResources().getString(R.string.not_have_route_text)
									,"");
					}
				}else{
					if(childAction.getTabwitchFoot().getVisibility() == View.VISIBLE){
						//显示路程过远信息
						childAction.showNoDataView(childAction.getTabwitchFoot(),
								getResources().getString(R.string.far_distance_text),
								getResources().getString(R.string.suggest_drive_text));
					}
				}
			}  
		}
		
	}

}
