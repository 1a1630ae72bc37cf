/*
 * Shop coordinates and name arrive once in onCreate and stay in fields. The bus, car and foot tabs
 * reuse those fields for route planning. The map view is created in onCreate with the saved state,
 * and every later activity callback below forwards to the matching MapView method. Route planning
 * reads the device's position at tap time, not at start, and passes RoutePlanActivity both ends
 * plus two flags worked out from the straight-line distance.
 */
package com.renlenia.cardson;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renlenia.cardson.util.DistanceUtil;
import com.renlenia.cardson.util.LocationTool;
import com.renlenia.cardson.view.TitleView;

/**
 * Shows a shop's place on the map, marked with its name. The "bundle" extra holds "latitude" and
 * "longitude" (doubles) and "shopname". Bus, car and foot lead to the route planning from the
 * device's location to the shop, on that tab.
 */
public class GeocoderActivity extends BaseActivity {

	/** 超过此距离(米)不宜乘公交或步行 */
	private static final int FAR_DISTANCE = 50000;
	/** 不到此距离(米)无需乘公交 */
	private static final int BUS_DISTANCE = 1000;

	private MapView mapView;
	private AMap aMap;
	private double latitude;
	private double longitude;
	private String shopname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.geocoder_activity);
		baseSetTitleView(R.layout.title_normal);

		// A missing "bundle" extra leaves bundle null, so the next line throws. Keys missing
		// inside it read as 0.0 and null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		latitude = bundle.getDouble("latitude");
		longitude = bundle.getDouble("longitude");
		shopname = bundle.getString("shopname");

		TitleView title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(shopname);
		title.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(GeocoderActivity.this);
			}
		});

		mapView = (MapView) findViewById(R.id.map);
		// MapView.onCreate gets the saved state before getMap is called; onSaveInstanceState below
		// writes the map's state back into it.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		LatLng shopPlace = new LatLng(latitude, longitude);
		Marker marker = aMap.addMarker(new MarkerOptions().position(shopPlace).title(shopname));
		// Opens the info window at once, so the shop name shows without a tap on the marker.
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopPlace, 16));

		// The activity itself is passed as the listener; the same three ids are matched in
		// onClickEffective.
		findViewById(R.id.buslayout).setOnClickListener(this);
		findViewById(R.id.carlayout).setOnClickListener(this);
		findViewById(R.id.footlayout).setOnClickListener(this);
	}

	/**
	 * 路线规划: tabwhich 0 公交, 1 驾车, 2 步行
	 */
	private void toRoutePlan(int tabwhich) {
		LocationTool locationTool = LocationTool.getInstance(mContext);
		double locallatitude = locationTool.getLatitude();
		double locallongitude = locationTool.getLongitude();
		// Takes longitude before latitude for both points, device first. The result is compared
		// with the constants, which are in metres.
		double distance = DistanceUtil.distanceByLngLat(locallongitude, locallatitude, longitude, latitude);
		Intent intent = new Intent(this, RoutePlanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tabwhich", tabwhich);
		bundle.putDouble("locallatitude", locallatitude);
		bundle.putDouble("locallongitude", locallongitude);
		bundle.putDouble("shoplatitude", latitude);
		bundle.putDouble("shoplongitude", longitude);
		bundle.putString("shopname", shopname);
		// Example: 800 m gives isFar false and isHaveBus false; 20,000 m gives false and true;
		// 60,000 m gives true and true. Exactly 1000 m counts as having a bus, and exactly 50000 m
		// is not far.
		bundle.putBoolean("isFar", distance > FAR_DISTANCE);
		bundle.putBoolean("isHaveBus", distance >= BUS_DISTANCE);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Tab indexes match toRoutePlan: 0 bus, 1 car, 2 foot. Any other id is ignored.
	 */
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.buslayout:
			toRoutePlan(0);
			break;
		case R.id.carlayout:
			toRoutePlan(1);
			break;
		case R.id.footlayout:
			toRoutePlan(2);
			break;
		default:
			break;
		}
	}
}
