package com.renlenia.cardson;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.renlenia.cardson.view.TitleView;

/**
 * Shows a shop's place on the map, marked with its name. The "bundle" extra holds "latitude" and
 * "longitude" (doubles) and "shopname".
 */
public class GeocoderActivity extends BaseActivity {

	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.geocoder_activity);
		baseSetTitleView(R.layout.title_normal);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longitude");
		String shopname = bundle.getString("shopname");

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
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		LatLng shopPlace = new LatLng(latitude, longitude);
		Marker marker = aMap.addMarker(new MarkerOptions().position(shopPlace).title(shopname));
		marker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopPlace, 16));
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

	@Override
	public void onClickEffective(View v) {
	}
}
