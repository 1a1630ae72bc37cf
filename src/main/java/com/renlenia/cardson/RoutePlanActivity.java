/*
 * Shows route plans between a start point and a shop through three route views, for bus, car and
 * foot, and switches between them with a TabWidget whose indicators are inflated and wired by
 * hand. onCreate reads the coordinates, shop name and flags from the intent's "bundle" extra and
 * builds the two LatLonPoints. setTabs then gives each view the positions and a shared
 * OprateChildAction, shows the requested view and adds the tabs; loadTabData asks every view to
 * search. The swap control exchanges start and end and searches again. The no-data panel is shared
 * by all three views through OprateChildAction.
 */
package com.renlenia.cardson;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.renlenia.cardson.view.BusView;
import com.renlenia.cardson.view.CarView;
import com.renlenia.cardson.view.FootView;
import com.renlenia.cardson.view.TitleView;

public class RoutePlanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private TitleView title;
	private TabWidget tabWidget;
	private BusView busView;
	private CarView carView;
	private FootView footView;
	private View noDataLayout;
	private View disnoticelayout;
	private View changePositionViewLayout;
	/**
	 * Read from the bundle and passed only to the bus and foot views; the car view gets the child
	 * action without these flags.
	 */
	private boolean isFar;
	private boolean isHaveBus;

	private TextView startstationtext;
	private TextView endstationtext;

	private LatLonPoint localPoint;
	private LatLonPoint shopPoint;

	private final String TAB_BUS = "bus";
	private final String TAB_CAR = "car";
	private final String TAB_FOOT = "foot";

	/**
	 * Index of the first tab to show: 0 bus, 1 car, 2 foot. It stays 0 when the bundle or its
	 * "tabwhich" key is absent, because getInt defaults to 0.
	 */
	private int tabwhich = 0;
	private ImageView indexIcon;

	private double locallatitude;
	private double locallongitude;
	private double shoplatitude;
	private double shoplongitude;
	private String shopname;

	private TextView howdistacetxt;
	private TextView suggesttxt;

	private OprateChildAction childAction;
	private boolean isDestroy;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is pushed into each view; the views are assigned in setTabs, which onCreate
		// calls.
		isDestroy = true;
		busView.setIsDestroy(isDestroy);
		carView.setIsDestroy(isDestroy);
		footView.setIsDestroy(isDestroy);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_route_plan);
		baseSetTitleView(R.layout.title_normal);
		disnoticelayout = findViewById(R.id.disnoticelayout);
		disnoticelayout.setOnClickListener(this);

		indexIcon = (ImageView) findViewById(R.id.indexIcon);
		changePositionViewLayout = findViewById(R.id.changePositionViewLayout);
		changePositionViewLayout.setOnClickListener(this);
		noDataLayout = findViewById(R.id.noDataLayout);
		howdistacetxt = (TextView) findViewById(R.id.howdistacetxt);
		suggesttxt = (TextView) findViewById(R.id.suggesttxt);
		childAction = new OprateChildAction();

		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.path_plan_text));
		title.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(
						RoutePlanActivity.this);

			}
		});

		tabWidget = (TabWidget) findViewById(R.id.tabwidget);
		tabWidget.setStripEnabled(false);

		// Without the bundle every coordinate keeps its default of 0.0, so both points become (0,
		// 0) and shopname stays null.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (null != bundle) {
			tabwhich = bundle.getInt("tabwhich");
			locallatitude = bundle.getDouble("locallatitude");
			locallongitude = bundle.getDouble("locallongitude");
			shoplatitude = bundle.getDouble("shoplatitude");
			shoplongitude = bundle.getDouble("shoplongitude");
			shopname = bundle.getString("shopname");

			isFar = bundle.getBoolean("isFar");
			isHaveBus = bundle.getBoolean("isHaveBus");
		}
		localPoint = new LatLonPoint(locallatitude, locallongitude);
		shopPoint = new LatLonPoint(shoplatitude, shoplongitude);

		startstationtext = (TextView) findViewById(R.id.startstationtext);
		endstationtext = (TextView) findViewById(R.id.endstationtext);

		// Only the end label is filled here; the start label keeps its layout text until a swap
		// exchanges the two labels.
		endstationtext.setText(shopname);

		setTabs(tabwhich);
	}

	public void setTabs(int tabwhich) {
		busView = (BusView) findViewById(R.id.busView);
		carView = (CarView) findViewById(R.id.carView);
		footView = (FootView) findViewById(R.id.footView);

		footView.getPostion(locallatitude, locallongitude, shoplatitude, shoplongitude);
		carView.getPostion(locallatitude, locallongitude, shoplatitude, shoplongitude);
		busView.getPostion(locallatitude, locallongitude, shoplatitude, shoplongitude);

		busView.setChildAction(childAction, isFar, isHaveBus);
		footView.setChildAction(childAction, isFar, isHaveBus);
		carView.setChildAction(childAction);

		// Sets the initial visibility directly, because the tab click listener only runs on
		// clicks.
		if (tabwhich == 0) {
			busView.setVisibility(View.VISIBLE);
			carView.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			indexIcon.setImageResource(R.drawable.bus_btn_click);
		} else if (tabwhich == 1) {
			busView.setVisibility(View.GONE);
			carView.setVisibility(View.VISIBLE);
			footView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			indexIcon.setImageResource(R.drawable.car_btn_click);
		} else if (tabwhich == 2) {
			busView.setVisibility(View.GONE);
			carView.setVisibility(View.GONE);
			footView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			indexIcon.setImageResource(R.drawable.foot_btn_click);
		}

		// The order bus, car, foot makes tab indices 0, 1 and 2 match tabwhich and the fixed
		// indices used in onClickEffective.
		addTab(R.string.bus_text, TAB_BUS);
		addTab(R.string.car_text, TAB_CAR);
		addTab(R.string.foot_text, TAB_FOOT);
		// Starts the search on every view at once, not only the visible one.
		loadTabData();

		// Only marks the indicator as selected; which view is visible was already set above.
		tabWidget.setCurrentTab(tabwhich);
	}

	/**
	 * Each indicator carries its tag, so selection and lookup go by tag rather than by position.
	 * Its click goes to mTabClickListener, which selects the tab itself.
	 */
	private void addTab(int labelId, String tag) {
		View indicator = LayoutInflater.from(this).inflate(
				R.layout.tab_route, null, false);
		indicator.setTag(tag);
		TextView title = (TextView) indicator.findViewById(R.id.tabtitle);
		title.setText(mContext.getResources().getString(labelId));
		tabWidget.addView(indicator);
		indicator.setOnClickListener(mTabClickListener);
	}

	/**
	 * For the clicked tag: selects its indicator, shows its view and hides the others and the
	 * no-data panel, then lets the view load only what it lacks.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (TAB_BUS.equals(v.getTag())) {
				// 设置当前Tab显示为“选中”状态；所有页面切换后，都必须设计正确的当前Tab
				int pos = getTabPositionByTag(TAB_BUS);
				if (pos != -1) {
					tabWidget.setCurrentTab(pos);
				}
				// 显示主内容页面，隐藏其他内容页面
				busView.setVisibility(View.VISIBLE);
				carView.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				indexIcon.setImageResource(R.drawable.bus_btn_click);
				noDataLayout.setVisibility(View.GONE);
				// 载入数据，只在尚无数据时载入
				busView.loadDataIfNull(localPoint, shopPoint); 
			} else if (TAB_CAR.equals(v.getTag())) {
				int pos = getTabPositionByTag(TAB_CAR);
				if (pos != -1) {
					tabWidget.setCurrentTab(pos);
				}
				busView.setVisibility(View.GONE);
				carView.setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				indexIcon.setImageResource(R.drawable.car_btn_click);
				carView.loadDataIfNull(localPoint, shopPoint);

			} else if (TAB_FOOT.equals(v.getTag())) {
				int pos = getTabPositionByTag(TAB_FOOT);
				if (pos != -1) {
					tabWidget.setCurrentTab(pos);
				}
				busView.setVisibility(View.GONE);
				carView.setVisibility(View.GONE);
				footView.setVisibility(View.VISIBLE);
				indexIcon.setImageResource(R.drawable.foot_btn_click);
				noDataLayout.setVisibility(View.GONE);
				footView.loadDataIfNull(localPoint, shopPoint);
			}
		}
	};

	/**
	 * Handed to the route views so they can reach the activity's shared no-data panel and each
	 * other's view objects.
	 */
	public class OprateChildAction {

		public void showNoDataView(final View view, String distanceText,
				String suggestText) {
			// Shows the shared panel in place of the given view. The distance text set here is
			// what onClickEffective later compares against the too-close and far-distance strings.
			noDataLayout.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			howdistacetxt.setText(distanceText);
			suggesttxt.setText(suggestText);
		}

		public View getTabwitchBus() {
			return busView;
		}

		public View getTabwitchFoot() {
			return footView;
		}

		public View getTabwitchCar() {
			return carView;
		}
	}

	/**
	 * 根据Tag加载各分页的路线数据
	 */
	private void loadTabData() {
		// Visits each tab child; any tag other than bus or car falls into the last branch and
		// searches the foot view.
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View view = tabWidget.getChildTabViewAt(i);
			if (TAB_BUS.equals(view.getTag())) {
				busView.searchRouteResult(localPoint, shopPoint);
				// Passes the current points again, so after a swap each view also gets the
				// exchanged coordinates, not the ones from setTabs.
				busView.getPostion(localPoint.getLatitude(), localPoint.getLongitude(),
						shopPoint.getLatitude(), shopPoint.getLongitude());
			} else if (TAB_CAR.equals(view.getTag())) {
				carView.searchRouteResult(localPoint, shopPoint);
				carView.getPostion(localPoint.getLatitude(), localPoint.getLongitude(),
						shopPoint.getLatitude(), shopPoint.getLongitude());
			} else {
				footView.searchRouteResult(localPoint, shopPoint);
				footView.getPostion(localPoint.getLatitude(), localPoint.getLongitude(),
						shopPoint.getLatitude(), shopPoint.getLongitude());
			}
		}
	}

	/**
	 * 根据Tag获取Tab的位置
	 * 
	 * @param tag
	 * @return Tab的位置，未找到时为-1
	 */
	private int getTabPositionByTag(String tag) {
		// Linear scan of the tab children; returns -1 when the tag is null or no child carries it.
		int pos = -1;
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			View view = tabWidget.getChildTabViewAt(i);
			if (tag != null && tag.equals(view.getTag())) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Handles clicks on the two layouts that onCreate registered with this activity.
	 */
	@Override
	public void onClickEffective(View v) {
		switch (v.getId()) {
		case R.id.changePositionViewLayout:
			// Exchanges the two points through a temporary: with start A and end B, localPoint
			// becomes B and shopPoint becomes A. The labels are swapped the same way, then every
			// route is searched again.
			LatLonPoint endLatLonPoint = localPoint;
			localPoint = shopPoint;
			shopPoint = endLatLonPoint;
			String startstationstring = startstationtext.getText().toString();
			startstationtext.setText(endstationtext.getText());
			endstationtext.setText(startstationstring);
			loadTabData();
			break;
		case R.id.disnoticelayout:

			// Picks a tab from the no-data panel's text: "too close" clicks the foot tab at index
			// 2, "far" clicks the car tab at index 1. performClick runs mTabClickListener, so the
			// chosen view is shown and loaded.
			if (howdistacetxt.getText().toString()
					.equals(getResources().getString(R.string.too_close_text))) {
				tabWidget.getChildTabViewAt(2).performClick();
			} else if (howdistacetxt.getText().toString()
					.equals(getResources().getString(R.string.far_distance_text))) {
				tabWidget.getChildTabViewAt(1).performClick();
			}

			break;
		default:
			break;
		}
	}

}
