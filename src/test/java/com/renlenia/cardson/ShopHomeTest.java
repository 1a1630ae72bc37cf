/*
 * Robolectric tests of the shop tab's featured sections on the main screen, the distance shown on
 * a card row and the end of the headline timer when the screen closes. Location is fixed through
 * the cardson.latitude and cardson.longitude system properties, which noFix clears after each
 * test, and expected web URLs are built from the cardson.server property. Opened screens are read
 * through opened(), which waits for the started activity and returns its "bundle" extra.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop tab's featured sections: banners, headlines, weekly, actions, star shops, recommended cards. */
@RunWith(RobolectricTestRunner.class)
public class ShopHomeTest {

	/**
	 * Clears the location fix so that a position set by one test does not reach the next.
	 */
	@After
	public void noFix() {
		System.clearProperty("cardson.latitude");
		System.clearProperty("cardson.longitude");
	}

	@Test
	public void theFeaturedSectionsOfTheCityOpenTheirScreens() {
		MainActivity main = TestSupport.startAsGuest();
		final View shop = main.findViewById(R.id.shop);
		TestSupport.idleUntil("the star shops", () -> TestSupport.texts(shop).contains("西湖小厨|丝丝美发|蜀香火锅|老灶火锅|"));
		String shown = TestSupport.texts(shop);
		// The recommended cards must include 西湖小厨充500享600元 and leave out 金陵茶馆会员日.
		assertTrue(shown.contains("西湖小厨充500享600元") && !shown.contains("金陵茶馆会员日"));
		for (int id : new int[] {R.id.auto_scroll_view_layout, R.id.shop_header_weekly, R.id.shop_header_double,
				R.id.experience, R.id.shop_cate, R.id.shop_education, R.id.shop_header_start, R.id.star}) {
			assertEquals(View.VISIBLE, shop.findViewById(id).getVisibility());
		}

		ViewPager pager = (ViewPager) shop.findViewById(R.id.poster_pager);
		View[] page = new View[1];
		// page[0] is set inside the wait and stays null until the pager has been laid out and a
		// page sits at its scroll offset.
		TestSupport.idleUntil("the banner's page", () -> (page[0] = shownPage(pager)) != null);
		TestSupport.click(page[0]);
		// The ad number is the current item mod 2 plus 1: item 0 gives ad 1, item 3 gives ad 2, so
		// the banners repeat in pairs.
		int ad = pager.getCurrentItem() % 2 + 1;
		Bundle b = opened(WebCommonActivity.class);
		assertEquals(server() + "/page/ad/" + ad, b.getString("weburl"));
		assertEquals(ad == 1 ? "西湖小厨新店开业" : "美发次卡限时七五折", b.getString("title"));

		TestSupport.click(shop.findViewById(R.id.shopheadlinelayout));
		assertTrue(opened(WebCommonActivity.class).getString("weburl")
				.startsWith(server() + "/page/headlines?isappinstalled=2&headlinesType=&areaProvince="));

		TestSupport.click(shop.findViewById(R.id.shop_haip_sap));
		assertEquals("801", opened(ShopDetailActivity.class).getString("shopid"));

		TestSupport.click(shop.findViewById(R.id.shop_education));
		assertEquals("8006", opened(ShopCardDetailActivity.class).getString("shopcardid"));
	}

	@Test
	public void eachCardShowsItsShopsDistanceFromHere() {
		// 500 m north of 西湖小厨
		System.setProperty("cardson.latitude", String.valueOf(30.2741 + Math.toDegrees(500 / 6378137.0)));
		System.setProperty("cardson.longitude", "120.1551");
		MainActivity main = TestSupport.startAsGuest();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullrefreshshopview)).getRefreshableView();
		// The row is built straight from the adapter at the card's position, so the label can be
		// checked whether or not that row is on screen.
		View row = list.getAdapter().getView(ShopDetailTest.cardAt(list, 101), null, list);
		assertEquals("500m", ((TextView) row.findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void closingTheMainScreenEndsItsHeadlineTimer() {
		MainActivity first = TestSupport.startAsGuest();
		// java.util.Timer names its threads Timer-N, so the live Timer threads before and after
		// the second screen is set up tell which ones it started.
		java.util.Set<Thread> before = timers();
		// the same main screen once more, then closed
		org.robolectric.android.controller.ActivityController<MainActivity> main =
				org.robolectric.Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup();
		final java.util.Set<Thread> started = timers();
		started.removeAll(before);
		assertTrue(!started.isEmpty());
		main.pause().stop().destroy();
		// Passes once none of the threads this screen started is still alive.
		TestSupport.idleUntil("its timer ended", () -> java.util.Collections.disjoint(timers(), started));
	}

	private static java.util.Set<Thread> timers() {
		java.util.Set<Thread> out = new java.util.HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				out.add(t);
			}
		}
		return out;
	}

	/** The pager's page in view (null before it is laid out). */
	private static View shownPage(ViewPager pager) {
		// A pager of width 0 is not laid out yet; otherwise the shown page is the child whose left
		// edge equals the pager's scroll offset.
		for (int i = 0; pager.getWidth() > 0 && i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String server() {
		return System.getProperty("cardson.server");
	}

	/** The bundle of the screen that the click opened (of the given class). */
	private static Bundle opened(Class<? extends Activity> type) {
		return TestSupport.awaitStarted(type).getIntent().getBundleExtra("bundle");
	}
}
