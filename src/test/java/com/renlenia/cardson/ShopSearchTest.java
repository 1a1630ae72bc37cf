/*
 * Robolectric tests of shop browsing: the type grid on the shop tab leads to
 * SearchShopListActivity, whose filter row opens popups for type, area and sort; keyword search
 * with its history; paging; city and district choice; the profile address pickers; the zones; and
 * the card search. Screens the app starts are rebuilt from their recorded intents by started(),
 * since a test must set them up itself. Expected shops are counted from the stub server's store,
 * and list items are read back as ShopInfo or ShopCard through rows() and shops(). Tests that
 * change a stub route restore it in a finally block so later tests see the seed routes.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.entity.ShopCard;
import com.renlenia.cardson.entity.ShopInfo;
import com.renlenia.cardson.entity.ShopType;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.view.ViewArea;
import com.renlenia.cardson.view.ViewCity;
import com.renlenia.cardson.view.ViewSort;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Shops: browse by type, area and sort, search, all shop types, choosing a city, the zones. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchTest {

	/**
	 * Clears the location fix so a position set by one test does not change distances or order in
	 * the next.
	 */
	@After
	public void noFix() {
		System.clearProperty("cardson.latitude");
		System.clearProperty("cardson.longitude");
	}

	@Test
	public void aTypeFromTheShopTabListsThatTypesShopsAndAnAreaNarrowsThem() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		SearchShopListActivity list = openType(main, "美食");
		// Counts the shops in a city whose name starts with 杭州 and whose type is type 1 or a child
		// of type 1, the number the food list must show.
		int food = 0;
		for (JSONObject row : TestSupport.server().store.all("shops")) {
			JSONObject type = TestSupport.server().store.find("shopTypes", "ID", row.get("ShopTypeID"));
			if (row.getString("Area_City").startsWith("杭州") && (type.getInt("ID") == 1 || type.getInt("ParentID") == 1)) {
				food++;
			}
		}
		List<ShopInfo> shops = shops(list);
		assertEquals(food, shops.size());
		for (ShopInfo shop : shops) {
			JSONObject row = TestSupport.server().store.find("shops", "ID", shop.getShopId());
			// Each listed shop's type must have parent 1, so shops typed directly as type 1 are
			// not expected among them.
			assertEquals(1, TestSupport.server().store.find("shopTypes", "ID", row.get("ShopTypeID")).getInt("ParentID"));
		}
		assertTrue(TestSupport.texts(list.findViewById(R.id.pullrefreshview)).contains("蜀香火锅代金卡"));

		// the area tab: a district, then one of its streets
		tab(list, 1);
		// panel finds the ViewArea in the latest popup; its first list holds districts and its
		// second the streets of the district clicked.
		ViewArea area = panel(ViewArea.class);
		click(lists(area).get(0), "西湖区");
		click(lists(area).get(1), "文三路");
		// The street's shops must come in exactly this order, not just this set.
		TestSupport.idleUntil("the street's shops", () -> names(list).equals(list("西湖小厨", "蜀香火锅", "炭烤西餐", "羊蝎子火锅")));
		// After a street is chosen, the area tab's title becomes that street.
		assertEquals("文三路", tabTitle(list, 1));
	}

	@Test
	public void sortingByPriceAndByDistanceChangesTheOrder() throws Exception {
		System.setProperty("cardson.latitude", "30.2790");
		System.setProperty("cardson.longitude", "120.1420");
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		SearchShopListActivity list = openType(main, "美食");
		// nearest first: the shop at the member's position leads
		assertEquals("蜀香火锅", shops(list).get(0).getShopName());
		// assertAscending also requires the first distance to be strictly below the last, so equal
		// distances throughout would fail.
		assertAscending(distances(list));

		// Tab 2 opens the sort panel, whose first list holds the sort choices matched by text.
		tab(list, 2);
		click(lists(panel(ViewSort.class)).get(0), "价格最低");
		TestSupport.idleUntil("the cheapest first", () -> "老灶火锅".equals(shops(list).get(0).getShopName()));
		// lowestPrices takes each shop's smallest MustPayMoney, so the list is ordered by each
		// shop's cheapest card.
		assertAscending(lowestPrices(list));
		assertEquals("价格最低", tabTitle(list, 2));

		tab(list, 2);
		click(lists(panel(ViewSort.class)).get(0), "离我最近");
		TestSupport.idleUntil("the nearest first again", () -> "蜀香火锅".equals(shops(list).get(0).getShopName()));
		assertAscending(distances(list));
	}

	@Test
	public void searchingAKeywordListsItsShopsAndKeepsItInTheHistory() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.click(main.findViewById(R.id.shop).findViewById(R.id.searchlayout));
		// The search screen is rebuilt from the intent the click recorded, and page is that
		// screen.
		org.robolectric.android.controller.ActivityController<SearchActivity> search = started(SearchActivity.class);
		final SearchActivity page = search.get();
		TestSupport.idleUntil("the hot keywords", () -> TestSupport.texts(page.findViewById(R.id.gridview)).contains("火锅|"));
		// SearchCount is read before searching; one search for 火锅 must raise it by exactly one.
		int before = TestSupport.server().store.find("hotKeys", "KeyWord", "火锅").getInt("SearchCount");

		SearchShopListActivity list = searchFor(page, "火锅");
		TestSupport.idleUntil("the shops with hot pot", () -> shops(list).size() == 6);
		for (ShopInfo shop : shops(list)) {
			// 西湖小厨 is accepted without 火锅 in its name, as one of the six shops the search returns.
			assertTrue(shop.getShopName(), shop.getShopName().contains("火锅") || shop.getShopName().equals("西湖小厨"));
		}
		assertEquals(View.GONE, list.findViewById(R.id.loadnodatalayout).getVisibility());
		assertEquals(before + 1, TestSupport.server().store.find("hotKeys", "KeyWord", "火锅").getInt("SearchCount"));

		// A keyword no shop matches must end in the no-data layout with an empty list rather than
		// an error.
		SearchShopListActivity none = searchFor(page, "没有这家店");
		TestSupport.idleUntil("the no-data state", () -> none.findViewById(R.id.loadnodatalayout).getVisibility() == View.VISIBLE);
		assertTrue(shops(none).isEmpty());

		// Pausing and resuming the search page makes it show the history; a leading "|" lets every
		// entry, the first included, be matched between bars.
		search.pause().resume();
		String history = TestSupport.texts(page.findViewById(R.id.searhistorylist));
		history = "|" + history;
		assertTrue(history, history.contains("|没有这家店|") && history.contains("|火锅|"));
		// The first and last match positions are equal only if 火锅 appears once in the history.
		assertEquals(history.indexOf("|火锅|"), history.lastIndexOf("|火锅|"));
	}

	@Test
	public void pullingUpLoadsTheSecondPage() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		SearchShopListActivity list = openType(main, "美食");
		// all types: the city has more shops than a page holds
		tab(list, 0);
		// Choosing 全部分类 lists every type in the city, which holds more shops than one page of
		// Constant.PAGE_COUNT.
		click(lists(panel(com.renlenia.cardson.view.ViewShop.class)).get(0), "全部分类");
		TestSupport.idleUntil("a full page", () -> shops(list).size() == Constant.PAGE_COUNT);
		pullUp(list);
		// The second page brings the total to 24; a further pull finds nothing more, shows the
		// no-data layout and leaves the count at 24.
		TestSupport.idleUntil("the second page", () -> shops(list).size() == 24);
		assertEquals(View.GONE, list.findViewById(R.id.loadnodatalayout).getVisibility());
		pullUp(list);
		TestSupport.idleUntil("the end", () -> list.findViewById(R.id.loadnodatalayout).getVisibility() == View.VISIBLE);
		assertEquals(24, shops(list).size());
	}

	@Test
	public void choosingADistrictOrAnotherCityOnTheShopTabShowsItsShops() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		View shopTab = main.findViewById(R.id.shop);
		// Child 0 of the filter row is the city tab, whose text becomes the city and district on
		// two lines once a district is picked.
		TextView cityTab = (TextView) ((ViewGroup) shopTab.findViewById(R.id.expandtabview)).getChildAt(0);
		cityTab.performClick();
		click((AdapterView<?>) panel(ViewCity.class).findViewById(R.id.gridview), "上城区");
		assertEquals("杭州\n上城区", cityTab.getText().toString());
		assertEquals(list("老灶火锅", "意味西餐", "麻辣火锅", "红酒西餐"), names(openType(main, "美食")));

		cityTab.performClick();
		TestSupport.click(panel(ViewCity.class).findViewById(R.id.citychangelayout));
		ShopCityActivity cities = started(ShopCityActivity.class).get();
		ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
		assertEquals("H|杭州|N|南京|", TestSupport.texts(cityList));
		// Position 1 is the list's second row; the city asserted afterwards is 南京.
		cityList.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// The finishing city screen's result is handed to the main screen by the test, as the
		// request would come back to it.
		shadowOf(main).receiveResult(new Intent(main, ShopCityActivity.class), Activity.RESULT_OK,
				shadowOf(cities).getResultIntent());
		assertEquals("南京", Constant.member.getCurrentCity(main));

		SearchShopListActivity list = openType(main, "美食");
		// Opening the food type again after the change must list only the other city's shop.
		assertEquals(list("秦淮火锅"), names(list));
	}

	@Test
	public void theProfileAddressTakesACityOfTheChosenProvince() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 3);
		TestSupport.click(main.findViewById(R.id.infolayout));
		MemberInfoActivity profile = TestSupport.awaitStarted(MemberInfoActivity.class);
		TestSupport.click(profile.findViewById(R.id.memberaddresslayout));
		// The province picker and then the city picker replace each other in R.id.content, so each
		// list is fetched after its fragment has a view.
		ListView provinces = shownList(profile, com.renlenia.cardson.fragment.ProvinceSelectFragment.class);
		provinces.performItemClick(null, position(provinces, "浙江"), 0);
		ListView cities = shownList(profile, com.renlenia.cardson.fragment.CitySelectFragment.class);
		assertEquals("浙江", TestSupport.texts(profile.getSupportFragmentManager().findFragmentById(R.id.content).getView()
				.findViewById(R.id.citytext)).replace("|", ""));
		cities.performItemClick(null, position(cities, "宁波市"), 0);
		final JSONObject member = TestSupport.server().store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
		// The address is saved on the server, so the test waits on the member's store record
		// rather than the screen.
		TestSupport.idleUntil("the address saved", () -> "宁波市".equals(member.optString("Area_City")));
		assertEquals("浙江", member.getString("Area_Province"));
	}

	@Test
	public void allShopTypesLeadToAChildTypesShops() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		AdapterView<?> grid = typeGrid(main);
		// The type grid's last cell opens the list of all shop types.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShopTypeListActivity types = started(ShopTypeListActivity.class).get();
		ListView rows = (ListView) types.findViewById(R.id.shoptypelistview);
		assertTrue(TestSupport.texts(rows).startsWith("美食|火锅|西餐|美容美发|美发|"));
		// getView builds the row for 美食 outside the list, and its own child grid is clicked at 火锅.
		AdapterView<?> children = (AdapterView<?>) rows.getAdapter().getView(position(rows, "美食"), null, rows)
				.findViewById(R.id.gridview);
		children.performItemClick(null, position(children, "火锅"), 0);
		SearchShopListActivity list = started(SearchShopListActivity.class).get();
		TestSupport.idleUntil("the hot pot shops", () -> shops(list).size() == 6);
		for (ShopInfo shop : shops(list)) {
			// Every shop listed must have type 11 in the store.
			assertEquals(11, TestSupport.server().store.find("shops", "ID", shop.getShopId()).getInt("ShopTypeID"));
		}
	}

	@Test
	public void theZonesShowTheExperienceAndTheInstalmentCards() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		View header = main.findViewById(R.id.shop);
		TestSupport.click(header.findViewById(R.id.shop_experience));
		ShopLimitListNewActivity experience = started(ShopLimitListNewActivity.class).get();
		TestSupport.idleUntil("the experience cards", () -> shops(experience).size() == 6);
		for (ShopInfo shop : shops(experience)) {
			for (ShopCard card : shop.getCardInfoList()) {
				// Every card shown in the experience zone must have IsExperience 1 in the store.
				assertEquals(1, TestSupport.server().store.find("shopCards", "ID", card.getId()).getInt("IsExperience"));
			}
		}
		assertFalse(TestSupport.texts(experience.findViewById(R.id.pullrefreshview)).contains("老灶火锅储值卡"));

		TestSupport.click(header.findViewById(R.id.shop_installment));
		ShopPeriodZoneListNewActivity period = started(ShopPeriodZoneListNewActivity.class).get();
		TestSupport.idleUntil("the instalment cards", () -> shops(period).size() == 8);
		String shown = TestSupport.texts(period.findViewById(R.id.pullrefreshview));
		// The instalment zone shows 老灶火锅储值卡 but not 老灶火锅午市卡, so it picks cards, not whole shops.
		assertTrue(shown.contains("老灶火锅储值卡") && !shown.contains("老灶火锅午市卡") && shown.contains("丝丝美发次卡"));
	}

	@Test
	public void aZoneLeftDuringItsFirstLoadLoadsWhenTheUserComesBack() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		View header = main.findViewById(R.id.shop);
		// Each row holds the zone's route path, the header button id, the screen class and the
		// number of shops it must end with.
		Object[][] zones = {{"/index/experienceZone", R.id.shop_experience, ShopLimitListNewActivity.class, 6},
				{"/index/periodZone", R.id.shop_installment, ShopPeriodZoneListNewActivity.class, 8}};
		for (Object[] zone : zones) {
			java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
			// hold makes the route wait on the latch before answering and returns the route it
			// replaced, which the finally block puts back.
			StubServer.Route route = TestSupport.hold((String) zone[0], answer);
			try {
				TestSupport.click(header.findViewById((Integer) zone[1]));
				org.robolectric.android.controller.ActivityController<? extends Activity> screen = started(
						(Class<? extends Activity>) zone[2]);
				// the user leaves before the list comes, and comes back
				screen.pause().stop();
				// The answer is released only while the screen is stopped, so the list arrives in
				// the background and must still show after restart.
				answer.countDown();
				screen.restart().resume();
				TestSupport.idleUntil("the zone's shops", () -> shops(screen.get()).size() == (Integer) zone[3]);
				// bgview must be gone once the shops are in.
				assertEquals(View.GONE, screen.get().findViewById(R.id.bgview).getVisibility());
			} finally {
				TestSupport.server().route((String) zone[0], route);
			}
		}
	}

	@Test
	public void theExperienceZoneOfASharedLinkSharesTheZone() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		Robolectric.buildActivity(FrontPageActivity.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("cardson://share?page=com.renlenia.cardson.ShopLimitListActivity"))).setup();
		final ShopLimitListActivity zone = TestSupport.awaitStarted(ShopLimitListActivity.class);
		final ListView cards = ((PullToRefreshListView) zone.findViewById(R.id.pullrefreshview)).getRefreshableView();
		TestSupport.idleUntil("the zone's cards", () -> !rows(cards).isEmpty());
		TestSupport.click(zone.findViewById(R.id.nextlayout));
		TestSupport.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.shareweixinlayout));
		List<String> shared = com.renlenia.cardson.entity.ShareEntity.mController.shared;
		String last = shared.get(shared.size() - 1);
		// The shared text must carry the experience zone title and a /share/zone/experience link.
		assertTrue(last, last.contains(zone.getString(R.string.experience_shop_card_title)) && last.contains("/share/zone/experience"));
	}

	@Test
	public void aFilterWithoutCardsEmptiesTheCardSearch() throws Exception {
		SearchResultActivity result = openCardSearch("火锅");
		final ListView cards = ((PullToRefreshListView) result.findViewById(R.id.pullrefreshview)).getRefreshableView();
		TestSupport.idleUntil("the hot pot cards", () -> !rows(cards).isEmpty());
		// no hot pot on this street
		tab(result, 1);
		ViewArea area = panel(ViewArea.class);
		// A district and then its street are chosen in the area panel, with the street having no
		// hot pot shops.
		click(lists(area).get(0), "上城区");
		click(lists(area).get(1), "湖滨路");
		TestSupport.idleUntil("the no-data state", () -> result.findViewById(R.id.loadnodatalayout).getVisibility() == View.VISIBLE);
		assertTrue(rows(cards).isEmpty());
	}

	@Test
	public void theCardSearchListsMatchingCards() throws Exception {
		SearchResultActivity result = openCardSearch("西餐");
		final ListView cards = ((PullToRefreshListView) result.findViewById(R.id.pullrefreshview)).getRefreshableView();
		// Five cards must come back; each name holds 西餐 or 牛排, so a card can match without the
		// keyword in its name.
		TestSupport.idleUntil("the western food cards", () -> rows(cards).size() == 5);
		for (Object card : rows(cards)) {
			assertTrue(((ShopCard) card).getName().contains("西餐") || ((ShopCard) card).getName().contains("牛排"));
		}
	}

	@Test
	public void aFailingSearchClosesTheListAfterItsMessage() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		StubServer server = TestSupport.server();
		// The search route throws, so the list screen's request fails on the server side.
		server.route("/shop/getSearchList", req -> {
			throw new IllegalStateException("down");
		});
		try {
			AdapterView<?> grid = typeGrid(main);
			grid.performItemClick(null, position(grid, "美食"), 0);
			SearchShopListActivity list = started(SearchShopListActivity.class).get();
			TestSupport.idleUntil("the error message", () -> ShadowDialog.getLatestDialog() != null);
			assertEquals(list.getString(R.string.load_data_error_text),
					shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			ShadowDialog.getLatestDialog().dismiss();
			// Idling after the dialog is dismissed runs whatever the dismiss posted; the screen
			// must then be finishing.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(list.isFinishing());
		} finally {
			// The search routes are put back by calling the stub's package-private register
			// through reflection, since the test replaced the route.
			java.lang.reflect.Method register = Class.forName("stubserver.SearchApi").getDeclaredMethod("register", StubServer.class);
			register.setAccessible(true);
			register.invoke(null, server);
		}
	}

	// ---- how the user gets there and what they see

	/** The card search for a keyword, as the search screen opens it for a member who logged in before. */
	private static SearchResultActivity openCardSearch(String keyword) {
		// The member is remembered as logged in before, but Constant.member is reset to an empty
		// Member, the state in which the search screen opens the card search.
		TestSupport.rememberMember(TestSupport.MEMBER_MOBILE);
		Constant.member = new com.renlenia.cardson.entity.Member();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		Bundle bundle = new Bundle();
		// An empty shoptypeid searches all types with only the keyword.
		bundle.putString("shoptypeid", "");
		bundle.putString("keyword", keyword);
		intent.putExtra("bundle", bundle);
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	/** Clicks a type on the shop tab's type grid and returns the shop list it opens, once loaded. */
	private static SearchShopListActivity openType(MainActivity main, String type) {
		AdapterView<?> grid = typeGrid(main);
		grid.performItemClick(null, position(grid, type), 0);
		final SearchShopListActivity list = started(SearchShopListActivity.class).get();
		// Returns only once the list holds at least one shop; a type with no shops would make the
		// wait fail.
		TestSupport.idleUntil("the shops", () -> !shops(list).isEmpty());
		return list;
	}

	private static AdapterView<?> typeGrid(MainActivity main) {
		final View shop = main.findViewById(R.id.shop);
		// The grid may not exist yet or may hold only one item before the types arrive, so the
		// wait needs both a grid and more than one item.
		TestSupport.idleUntil("the shop types", () -> shop.findViewById(R.id.gridview) != null
				&& ((AdapterView<?>) shop.findViewById(R.id.gridview)).getAdapter().getCount() > 1);
		return (AdapterView<?>) shop.findViewById(R.id.gridview);
	}

	/** Types a keyword on the search page and taps the suggestion it shows first. */
	private static SearchShopListActivity searchFor(SearchActivity page, String keyword) {
		((EditText) page.findViewById(R.id.filter_edit)).setText(keyword);
		ListView suggestions = (ListView) page.findViewById(R.id.searresultlist);
		// The second "|"-separated text of the suggestion list must be the keyword itself before
		// the first suggestion is clicked.
		assertEquals(keyword, TestSupport.texts(suggestions).split("\\|")[1]);
		suggestions.performItemClick(null, 0, 0);
		final SearchShopListActivity list = started(SearchShopListActivity.class).get();
		TestSupport.idleUntil("the answer", () -> !shops(list).isEmpty()
				|| list.findViewById(R.id.loadnodatalayout).getVisibility() == View.VISIBLE);
		return list;
	}

	private static <T extends Activity> org.robolectric.android.controller.ActivityController<T> started(Class<T> type) {
		// Idles the main looper first so pending clicks have started their screens, then drops
		// recorded intents of other classes until one of the wanted class appears.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertTrue("no " + type.getSimpleName() + " was started", next != null);
		// The found intent is used to build and set up the screen, which moves it through create,
		// start and resume.
		return Robolectric.buildActivity(type, next).setup();
	}

	private static int position(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			// Adapter items are either ShopType, matched by type name, or plain values matched
			// with equals, as in a city grid of names.
			if (item instanceof ShopType ? name.equals(((ShopType) item).getShopTypeName()) : name.equals(item)) {
				return i;
			}
		}
		throw new AssertionError("no type " + name);
	}

	/** The list of the picker fragment the profile screen shows now. */
	private static ListView shownList(final MemberInfoActivity profile, final Class<?> picker) {
		// Waits until R.id.content holds a fragment of the picker class and that fragment has its
		// view, then returns its arealist.
		TestSupport.idleUntil("the picker", () -> picker.isInstance(profile.getSupportFragmentManager().findFragmentById(R.id.content))
				&& profile.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null);
		return (ListView) profile.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.arealist);
	}

	/** Checks the tab of the filter row at the given position, which opens its panel. */
	private static void tab(Activity list, int position) {
		((TextView) ((ViewGroup) list.findViewById(R.id.expandtabview)).getChildAt(position)).performClick();
	}

	private static String tabTitle(Activity list, int position) {
		return ((TextView) ((ViewGroup) list.findViewById(R.id.expandtabview)).getChildAt(position)).getText().toString();
	}

	/** The panel of that kind in the popup the filter row opened. */
	private static <T extends View> T panel(Class<T> type) {
		// Only the latest popup is searched, so the panel must belong to the popup the last tab
		// click opened.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		T found = find(content, type);
		assertTrue("no open " + type.getSimpleName(), found != null);
		return found;
	}

	/**
	 * Depth-first search that returns the first view of the class, the root included, or null when
	 * there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<ListView> lists(View panel) {
		List<ListView> out = new ArrayList<ListView>();
		collectLists(panel, out);
		return out;
	}

	/**
	 * Collects lists in depth-first order, which fixes which list is get(0) and get(1); a
	 * ListView's own children are not searched.
	 */
	private static void collectLists(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectLists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps the row of a panel's list that shows the text. */
	private static void click(AdapterView<?> rows, String text) {
		// Each row is built fresh by the adapter with no recycled view; only rows that are
		// themselves a TextView can match, and the first exact match is clicked.
		Adapter a = rows.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, rows);
			if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + TestSupport.texts(rows));
	}

	/** Drags the list up from its end, as a finger does to load the next page. */
	private static void pullUp(Activity list) {
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pullrefreshview);
		ListView rows = pull.getRefreshableView();
		rows.setSelection(rows.getCount() - 2); // the last row; the loading row after it takes no selection
		TestSupport.idleUntil("the list's end", () -> {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			return rows.getLastVisiblePosition() == rows.getCount() - 2;
		});
		// The drag starts 10 px above the list's bottom and moves up 400 px over 30 ms, ending
		// with ACTION_UP to release it.
		float y = pull.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y - 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y - 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y - 400, 0));
	}

	private static List<Object> rows(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter, so the wrapped adapter is read to
		// get only the data items.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i));
		}
		return out;
	}

	private static List<ShopInfo> shops(Activity screen) {
		List<ShopInfo> out = new ArrayList<ShopInfo>();
		// Every item is cast to ShopInfo, so a screen listing other item types throws
		// ClassCastException here.
		for (Object o : rows(((PullToRefreshListView) screen.findViewById(R.id.pullrefreshview)).getRefreshableView())) {
			out.add((ShopInfo) o);
		}
		return out;
	}

	private static List<String> names(Activity screen) {
		List<String> out = new ArrayList<String>();
		for (ShopInfo s : shops(screen)) {
			out.add(s.getShopName());
		}
		return out;
	}

	private static List<Double> distances(Activity screen) {
		List<Double> out = new ArrayList<Double>();
		for (ShopInfo s : shops(screen)) {
			out.add(s.getDistance());
		}
		return out;
	}

	private static List<Double> lowestPrices(Activity screen) {
		List<Double> out = new ArrayList<Double>();
		for (ShopInfo s : shops(screen)) {
			// A shop with no cards keeps Double.MAX_VALUE, which sorts it last under an ascending
			// check.
			double low = Double.MAX_VALUE;
			for (ShopCard c : s.getCardInfoList()) {
				low = Math.min(low, c.getMustPayMoney());
			}
			out.add(low);
		}
		return out;
	}

	private static void assertAscending(List<Double> values) {
		for (int i = 1; i < values.size(); i++) {
			assertTrue(values.toString(), values.get(i - 1) <= values.get(i));
		}
		// An empty list throws on get(0), and a list whose first and last values are equal fails.
		assertTrue(values.toString(), values.get(0) < values.get(values.size() - 1));
	}

	private static List<String> list(String... names) {
		// Arrays.asList gives a fixed-size list; List equals compares elements in order, so it
		// matches names() exactly.
		return java.util.Arrays.asList(names);
	}
}
