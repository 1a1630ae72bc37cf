/*
 * Tests route planning reached from a shop's map. Before a screen opens, the device's position is
 * set through the cardson.latitude, cardson.longitude and cardson.city system properties, and
 * these are cleared after each test. One test reaches the map through the shop detail screen; the
 * others build GeocoderActivity directly with the same bundle keys. Distances follow from the
 * shop's fixed coordinates, so each expected text, such as 2.4km or 300m, is tied to the offset
 * that its test chooses.
 */
package com.renlenia.cardson;

import static com.renlenia.cardson.TestSupport.click;
import static com.renlenia.cardson.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The way from a shop's detail to it: its place on the map, route planning by bus, car and foot, a route's detail. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/** Shop 1, 西湖小厨, of the seed. */
	private static final double SHOP_LATITUDE = 30.2741;
	private static final double SHOP_LONGITUDE = 120.1551;

	@After
	public void noFix() {
		// Runs after every test, so the next test starts without a position unless it sets its
		// own.
		System.clearProperty("cardson.latitude");
		System.clearProperty("cardson.longitude");
		System.clearProperty("cardson.city");
	}

	/** The device is the given number of metres north of the shop, on the earth's radius of 6378137 m. */
	private static void deviceNorthOfShop(double metres) {
		// Turns metres north into a latitude offset: metres over the radius gives radians, then
		// degrees. For 2400.5 m that is about 0.000376 rad, or 0.0216°, which puts the device near
		// latitude 30.2957.
		System.setProperty("cardson.latitude", String.valueOf(SHOP_LATITUDE + Math.toDegrees(metres / 6378137)));
		System.setProperty("cardson.longitude", String.valueOf(SHOP_LONGITUDE));
		System.setProperty("cardson.city", "杭州市");
	}

	/** From the shop tab to the shop's detail, and its address row to the map. */
	private static GeocoderActivity openShopOnMap() {
		// Goes as a guest through the shop tab; the address row is found by its text.
		ShopDetailActivity shop = ShopDetailTest.openShop(TestSupport.startAsGuest());
		click(ShopDetailTest.row(shop.findViewById(R.id.shopinfolayout), "杭州市西湖区文三路100号"));
		GeocoderActivity map = TestSupport.awaitStarted(GeocoderActivity.class);
		assertTrue(texts(map.findViewById(R.id.title)).contains("西湖小厨"));
		return map;
	}

	/** The shop's map, opened with the Intent that the shop's detail builds. */
	private static GeocoderActivity shopOnMap() {
		// Builds the activity itself with an Intent whose extras sit under the key bundle; setup
		// carries it through creation to the resumed state.
		TestSupport.reset();
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", SHOP_LATITUDE);
		bundle.putDouble("longitude", SHOP_LONGITUDE);
		bundle.putString("shopname", "西湖小厨");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeocoderActivity.class).putExtra("bundle", bundle);
		return Robolectric.buildActivity(GeocoderActivity.class, intent).setup().get();
	}

	/** The bus tab of the route planning, once its search has answered. */
	private static RoutePlanActivity planByBus(GeocoderActivity map) {
		click(map.findViewById(R.id.buslayout));
		final RoutePlanActivity plan = TestSupport.awaitStarted(RoutePlanActivity.class);
		// Waits for the notice layout rather than a list, so planByBus suits only cases where the
		// bus search shows no routes, as the hidden busView confirms.
		TestSupport.idleUntil("bus answer", () -> plan.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, plan.findViewById(R.id.busView).getVisibility());
		return plan;
	}

	private static ListView list(View routes, int id) {
		// Unwraps the pull-to-refresh wrapper to reach the ListView and its adapter.
		return ((PullToRefreshListView) routes.findViewById(id)).getRefreshableView();
	}

	@Test
	public void walkAndDriveFromShopDetailToTheShop() {
		deviceNorthOfShop(2400.5);
		GeocoderActivity map = openShopOnMap();
		click(map.findViewById(R.id.carlayout));
		final RoutePlanActivity plan = TestSupport.awaitStarted(RoutePlanActivity.class);
		final View car = plan.findViewById(R.id.carView);
		// More than one adapter item is awaited, since the walk route clicked below sits at
		// position 1.
		TestSupport.idleUntil("drive routes", () -> list(car, R.id.pullToRefreshCarView).getAdapter().getCount() > 1);
		// 2.4 km at the stand-in's 36 km/h: 240 s
		assertEquals("2.4km|4分钟|途经无名道路|", texts(car));
		assertEquals("西湖小厨", ((TextView) plan.findViewById(R.id.endstationtext)).getText().toString());

		// The foot tab is found by its tag, foot; switching to it hides the car view.
		click(plan.findViewById(R.id.tabwidget).findViewWithTag("foot"));
		final View foot = plan.findViewById(R.id.footView);
		assertEquals(View.GONE, car.getVisibility());
		// 2.4 km at the stand-in's 4.5 km/h: 1920 s
		assertEquals("2.4km|32分钟|途经无名道路|", texts(foot));

		ListView walks = list(foot, R.id.pullToRefreshFootView);
		// Position 1 opens that walk's detail screen.
		walks.performItemClick(walks.getChildAt(1), 1, 0);
		final RouteDetailActivity detail = TestSupport.awaitStarted(RouteDetailActivity.class);
		assertTrue(texts(detail.findViewById(R.id.title)).contains("步行路线"));
		TestSupport.idleUntil("walk steps", () -> list(detail.getWindow().getDecorView(), R.id.pullToRefreshRouteDetailView).getAdapter().getCount() > 1);
		String shown = texts(list(detail.getWindow().getDecorView(), R.id.pullToRefreshRouteDetailView));
		// The steps must reach the destination and include the 2400m leg.
		assertTrue(shown, shown.contains("到达终点") && shown.contains("2400m"));
	}

	@Test
	public void shopTooCloseForTheBusLeadsToWalking() {
		deviceNorthOfShop(300.5);
		RoutePlanActivity plan = planByBus(shopOnMap());
		// At 300.5 m north, the bus search gives way to a walking suggestion, and tapping it
		// switches to the foot view.
		assertEquals("距离较近，建议步行||", texts(plan.findViewById(R.id.noDataLayout)));
		click(plan.findViewById(R.id.disnoticelayout));
		View foot = plan.findViewById(R.id.footView);
		assertEquals(View.VISIBLE, foot.getVisibility());
		// 300 m at the first test's walking pace (2.4 km in 32 minutes, 75 m a minute) takes 4
		// minutes.
		assertEquals("300m|4分钟|途经无名道路|", texts(foot));
	}

	@Test
	public void shopTooFarForBusOrFootLeadsToDriving() {
		// No city is set here; the coordinates lie far enough from the shop that the car route
		// begins at 237.2km.
		System.setProperty("cardson.latitude", "32.0603");
		System.setProperty("cardson.longitude", "118.7969");
		RoutePlanActivity plan = planByBus(shopOnMap());
		// When the distance is too far, the notice suggests driving, and tapping it shows the car
		// view.
		assertEquals("距离太远|建议驾车前往|", texts(plan.findViewById(R.id.noDataLayout)));
		click(plan.findViewById(R.id.disnoticelayout));
		View car = plan.findViewById(R.id.carView);
		assertEquals(View.VISIBLE, car.getVisibility());
		assertTrue(texts(car), texts(car).startsWith("237.2km|"));
	}
}
