/*
 * Shows one chosen bus, driving or walking route in detail, on a map and as a step list. The
 * launching intent carries a "bundle" extra with the route type (1 bus, 2 drive, 3 walk), the
 * user's and the shop's coordinates, the index of the chosen path and a summary (instruction,
 * distance, duration) that is displayed at once. onCreate fills that summary, forwards creation to
 * the MapView and calls init, which starts an asynchronous search of the matching kind.
 * initPullView then attaches the matching adapter. The AMap route-search callbacks close the
 * progress dialog, take the path at pathIndex, turn its steps into list items and redraw the map
 * with that route.
 */
package com.renlenia.cardson;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.adapter.BusDetailAdapter;
import com.renlenia.cardson.adapter.DriveDetailAdapter;
import com.renlenia.cardson.adapter.WalkDetailAdapter;
import com.renlenia.cardson.entity.BusDetailItem;
import com.renlenia.cardson.entity.WalkDetailItem;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.util.TimeUtil;
import com.renlenia.cardson.view.ResultToast;
import com.renlenia.cardson.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示公交、驾车或步行路线的详细方案
 */
public class RouteDetailActivity extends BaseActivity implements
		OnItemClickListener,OnClickListener,RouteSearch.OnRouteSearchListener{
	private TitleView title;
	private ProgressDialog progDialog = null; // 搜索时进度条
	private RouteSearch routeSearch;
	private PullToRefreshListView pullToRefreshRouteDetailView;
	private TextView instructiontext,distancetext,durationtext;
	private ImageView routeSlidingIcon;
	/**
	 * A value outside 1–3 leaves the title, instruction text and list adapter unset and sends no
	 * query, although the progress dialog is still shown.
	 */
	private int routeType = 1; // 1代表公交模式，2代表驾车模式，3代表步行模式
	private BusRouteResult busRouteResult;// 公交模式查询结果
	private DriveRouteResult driveRouteResult;// 驾车模式查询结果
	private WalkRouteResult walkRouteResult;// 步行模式查询结果
	private LatLonPoint startPoint;// 起点
	private LatLonPoint endPoint;// 终点
	/**
	 * These three modes stay 0 here and are only passed as the mode argument of the matching
	 * query.
	 */
	private int busMode = 0;// 公交查询模式
	private int drivingMode = 0;// 驾车查询模式
	private int walkMode = 0;// 步行查询模式
	private BusDetailAdapter busDetailAdapter; 
	private DriveDetailAdapter driveDetailAdapter; 
	private WalkDetailAdapter walkDetailAdapter; 
	private double shoplatitude;
	private double shoplongitude;
	private double locallatitude;
	private double locallongitude;
	/**
	 * Read from the "position" extra and used in every callback as the index into the result's
	 * paths, so it selects which of the returned plans is listed and drawn.
	 */
	private int pathIndex;
	/**
	 * Set in onDestroy so that a search result arriving after the activity is gone only closes the
	 * dialog and touches neither the map nor the adapters.
	 */
	private boolean isDestroy;
	
	private String receiveInstruction;
	/**
	 * Distance and duration are shown before the search runs; the per-step detail comes later from
	 * the callback.
	 */
	private int receiveDistance,receiveDuration;
	private SlidingDrawer slidingDrawer;
	/**
	 * 地图对象
	 */
	private AMap aMap;
	private MapView mapView;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		// Closing the dialog here keeps it from outliving the activity if a search is still
		// pending.
		dissmissProgressDialog();
		if(mapView != null) {
			// The MapView must receive the activity's lifecycle calls; this forwards destruction
			// so the map releases its resources.
			mapView.onDestroy();
		}
		ResultToast.cancelToast();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_route_detail);// 设置内容区
		baseSetTitleView(R.layout.title_normal);// 设置标题区
		instructiontext = (TextView) findViewById(R.id.instructiontext);// 详细方案
		distancetext = (TextView) findViewById(R.id.distancetext);// 多少公里
		durationtext = (TextView) findViewById(R.id.durationtext);// 多长时间
		
		// The launching intent must carry this extra: getBundleExtra returns null when it is
		// absent, and the next line would then throw.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Bundle.getInt returns 0 for a missing key, which matches none of the route types.
		routeType = bundle.getInt("routeType");
		// 用户当前位置
		locallatitude = bundle.getDouble("locallatitude");
		locallongitude = bundle.getDouble("locallongitude");

		shoplatitude = bundle.getDouble("shoplatitude");
		shoplongitude = bundle.getDouble("shoplongitude");
		pathIndex = bundle.getInt("position");
		
		receiveInstruction = bundle.getString("instruction");
		receiveDistance = bundle.getInt("distance");
		receiveDuration = bundle.getInt("duration");
		distancetext.setText(DistanceUtil.calculate(mContext, receiveDistance));
		// Integer division by 60 drops the remainder before formatting, e.g. 125 becomes 2.
		durationtext.setText(TimeUtil.calculatede(mContext, receiveDuration/60));
		
		// 标题栏
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		// 标题
		if(routeType == 1){
			title.setTitle(getResources().getString(R.string.change_route_text));
			instructiontext.setText(receiveInstruction);
		}else if(routeType == 2){
			title.setTitle(getResources().getString(R.string.drive_route_text));
			// Driving and walking summaries get a "via" prefix, while the bus summary is shown as
			// received.
			instructiontext.setText("途经" + receiveInstruction);
		}else if(routeType == 3){
			title.setTitle(getResources().getString(R.string.walk_route_text));
			instructiontext.setText("途经" + receiveInstruction);
		}

		// 返回按钮
		title.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(
						RouteDetailActivity.this);
			}
		});
		mapView = (MapView) findViewById(R.id.map);
		// The map view has to be created with the saved state before init calls getMap on it.
		mapView.onCreate(savedInstanceState);
		// init sends the search immediately, so every field it reads (route type and coordinates)
		// must already be filled from the bundle above.
		init();
		initPullView();
		
		routeSlidingIcon = (ImageView) findViewById(R.id.routeSlidingIcon);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding);
		// The drawer's arrow icon is swapped so that it points down while open and up while
		// closed.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				routeSlidingIcon.setImageResource(R.drawable.route_detail_down_icon);				
			}
		});
		
		slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				routeSlidingIcon.setImageResource(R.drawable.route_detail_up_icon);
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The map object is fetched only once and reused by every callback for clearing and
		// drawing.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		routeSearch = new RouteSearch(this);
		// This activity is the listener, so exactly one of the three callbacks below answers the
		// query sent in searchRouteResult.
		routeSearch.setRouteSearchListener(this);
		
		// LatLonPoint takes latitude first, then longitude; the user's position is the start and
		// the shop is the end.
		startPoint = new LatLonPoint(locallatitude, locallongitude);// 起点
		endPoint = new LatLonPoint(shoplatitude, shoplongitude);// 终点
		searchRouteResult(startPoint, endPoint);// 发送请求规划路径
	}
	
	private void initPullView(){
		pullToRefreshRouteDetailView = (PullToRefreshListView) findViewById(R.id.pullToRefreshRouteDetailView);
		// All three adapters are built, but only the one for the current route type is attached,
		// and only its callback ever fills it.
		walkDetailAdapter  = new WalkDetailAdapter(mContext);
		driveDetailAdapter = new DriveDetailAdapter(mContext);
		busDetailAdapter = new BusDetailAdapter(mContext);
		if(routeType == 1){
			pullToRefreshRouteDetailView.setAdapter(busDetailAdapter);
		}else if(routeType == 2){
			pullToRefreshRouteDetailView.setAdapter(driveDetailAdapter);
		}else if(routeType == 3){
			pullToRefreshRouteDetailView.setAdapter(walkDetailAdapter);
		}
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused; each search reapplies its settings and shows it
		// again.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Cancelling the dialog only hides it; the query keeps running and its callback still
		// arrives.
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		// Safe to call before any search, because the dialog stays null until showProgressDialog
		// first runs.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		showProgressDialog();
		final FromAndTo fromAndTo = new FromAndTo(startPoint, endPoint);
		if (routeType == 1) {// 公交路径规划
			// The bus query is limited to the city of the location LocationTool currently holds.
			String cityName = LocationTool.getInstance(mContext).getLocation().getCity(); // 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
			BusRouteQuery query = new BusRouteQuery(fromAndTo, busMode, cityName, 0);
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	@Override
	public void onClickEffective(View v) {
	}

	/**
	 * 公交路线查询回调
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// Dismissing first closes the dialog on every outcome, including when the activity is
		// already destroyed.
		dissmissProgressDialog();
		if(isDestroy || aMap == null){
			return;
		}
		try{
			if (rCode == 0) {
                Log.d("TAG", result.toString());
				// pathIndex must be below the number of returned paths; otherwise get throws and
				// the catch below only prints the stack trace, with no message shown.
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					busRouteResult = result;
					
					BusPath busPath = busRouteResult.getPaths().get(pathIndex);
					List<BusDetailItem> busDetailItemList = new ArrayList<BusDetailItem>();
					List<BusStep> busStepList = busPath.getSteps();
					// Each bus step becomes one list item: bus-line fields are filled when the
					// step rides a line, and walk distance when it includes walking. A step with
					// neither part still adds an item that keeps its defaults.
					for(int i = 0; i < busStepList.size(); i++){
						BusDetailItem busDetailItem = new BusDetailItem();
						BusStep busStep = busStepList.get(i);
						RouteBusLineItem  routeBusLineItem  = busStep.getBusLine();
						RouteBusWalkItem routeBusWalkItem = busStep.getWalk();
						if(routeBusLineItem!=null){
							busDetailItem.setArrivalBusStation(routeBusLineItem!=null?routeBusLineItem.getArrivalBusStation().getBusStationName():"");
							busDetailItem.setDepartureBusStation(routeBusLineItem!=null?routeBusLineItem.getDepartureBusStation().getBusStationName():"");
							busDetailItem.setPassStationNum(routeBusLineItem!=null?routeBusLineItem.getPassStationNum():0);//经过站点
							busDetailItem.setBusLineType(routeBusLineItem!=null?routeBusLineItem.getBusLineType():"");
						}
						if(routeBusWalkItem!=null){
							// The int cast truncates the distance, e.g. 152.8 becomes 152.
							busDetailItem.setWalkDistance(routeBusWalkItem!=null?(int) routeBusWalkItem.getDistance():0);
							
						}
						busDetailItemList.add(busDetailItem);
					}

					// Clearing before adding replaces the list contents instead of appending to
					// rows from an earlier result.
					busDetailAdapter.clear();
					busDetailAdapter.addAll(busDetailItemList);
					busDetailAdapter.notifyDataSetChanged();
					
					// Clearing the map first stops overlays from an earlier result from staying on
					// screen next to the new route.
					aMap.clear();// 清理地图上的所有覆盖物
					BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap, busPath, busRouteResult.getStartPos(), busRouteResult.getTargetPos());
					routeOverlay.removeFromMap();
					routeOverlay.addToMap();
					// Moves and zooms the camera so that the whole drawn route fits in view.
					routeOverlay.zoomToSpan();
				} else {
					// The search succeeded but returned no usable path.
					ResultToast.show(mContext, getResources().getString(R.string.no_result), -1, 1);
				}
			} else if (rCode == 27) {
				ResultToast.show(mContext, getResources().getString(R.string.error_network), -1, 1);
			} else if (rCode == 32) {
				ResultToast.show(mContext, getResources().getString(R.string.error_key), -1, 1);
			} 
		}catch(Exception e){
			// Any failure while building the list or drawing the map is only logged, and the user
			// sees no message.
			e.printStackTrace();
		}
	}

	/**
	 * 驾车路线查询回调
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		dissmissProgressDialog();
		if(isDestroy || aMap == null){
			return;
		}
		try{
			if (rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					driveRouteResult = result;
					
					DrivePath drivePath = driveRouteResult.getPaths().get(pathIndex);
					// Driving steps are stored as WalkDetailItem objects holding only a distance
					// and an instruction, and these are what DriveDetailAdapter receives.
					List<WalkDetailItem> walkDetailItemList = new ArrayList<WalkDetailItem>();
					List<DriveStep> driveStepList = drivePath.getSteps();
					for(int j = 0; j < driveStepList.size(); j++){
						WalkDetailItem walkDetailItem = new WalkDetailItem();
						DriveStep  driveStep  = driveStepList.get(j);
						// The int cast truncates each step's distance toward zero.
						walkDetailItem.setDistance((int) driveStep.getDistance());
						walkDetailItem.setInstruction(driveStep.getInstruction());
						walkDetailItemList.add(walkDetailItem);
					}

					driveDetailAdapter.clear();
					driveDetailAdapter.addAll(walkDetailItemList);
					driveDetailAdapter.notifyDataSetChanged();
					
					aMap.clear();// 清理地图上的所有覆盖物
					// The overlay is built from the selected path and the start and target
					// positions that the result reports.
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				} else {
					ResultToast.show(mContext, getResources().getString(R.string.no_result), -1, 1);
				}
			} else if (rCode == 27) {
				ResultToast.show(mContext, getResources().getString(R.string.error_network), -1, 1);
			} else if (rCode == 32) {
				ResultToast.show(mContext, getResources().getString(R.string.error_key), -1, 1);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 步行路线查询回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		dissmissProgressDialog();
		if(isDestroy || aMap == null){
			return;
		}
		try{
			if (rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					walkRouteResult = result;
					
					// As with bus and driving results, an index at or beyond the path count throws
					// into the catch below.
					WalkPath walkPath = walkRouteResult.getPaths().get(pathIndex);
					List<WalkDetailItem> walkDetailItemList = new ArrayList<WalkDetailItem>();
					List<WalkStep> walkStepList = walkPath.getSteps();
					for(int j = 0; j < walkStepList.size(); j++){
						WalkDetailItem walkDetailItem = new WalkDetailItem();
						WalkStep  walkStep  = walkStepList.get(j);
						// Walking steps map one to one onto list items, keeping only the truncated
						// distance and the instruction text.
						walkDetailItem.setDistance((int) walkStep.getDistance());
						walkDetailItem.setInstruction(walkStep.getInstruction());
						walkDetailItemList.add(walkDetailItem);
					}
					walkDetailAdapter.clear();
					walkDetailAdapter.addAll(walkDetailItemList);
					walkDetailAdapter.notifyDataSetChanged();
					
					
					aMap.clear();// 清理地图上的所有覆盖物
					// Uses the same clear, remove, add and zoom sequence as the other two
					// callbacks, so only the walking route stays on the map.
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
				} else {
					ResultToast.show(mContext, getResources().getString(R.string.no_result), -1, 1);
				}
			} else if (rCode == 27) {
				ResultToast.show(mContext, getResources().getString(R.string.error_network), -1, 1);
			} else if (rCode == 32) {
				ResultToast.show(mContext, getResources().getString(R.string.error_key), -1, 1);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
