/*
 * Drives the app through Robolectric from its launcher, with TestSupport resetting the app's
 * statics and running the stub server that answers its requests. Each test idles the main looper
 * with idleUntil until server answers and delayed steps have arrived, then reads what the views
 * show. Tests that edit the shared server store put the old values back in finally, so later tests
 * see the original records.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renlenia.cardson.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: launcher, guide, auto-login and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenTheShopsFromTheServer() {
		// launch resets state without setting the guided flag, so the guide shows; it appears only
		// after the app's clock has advanced, hence the wait.
		ActivityController<FrontPageActivity> front = TestSupport.launch();
		TestSupport.idleUntil("the guide", () -> front.get().findViewById(R.id.viewpager) != null);
		android.support.v4.view.ViewPager pager = front.get().findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button is checked on the last of the three pages, index 2.
		pager.setCurrentItem(2);
		View startButton = front.get().findViewById(R.id.guidestartlayout);
		assertEquals(View.VISIBLE, startButton.getVisibility());
		startButton.performClick();

		// awaitStarted drains the started-activity queue, keeps the last MainActivity intent, and
		// builds the activity from it.
		final MainActivity main = TestSupport.awaitStarted(MainActivity.class);
		// reset sets isMember to 0; the guest path is expected to leave 1, and the member path 2.
		assertEquals(1, Constant.isMember); // the guest
		final View shop = main.findViewById(R.id.shop);
		TestSupport.idleUntil("the shop cards", () -> TestSupport.texts(shop).contains("西湖小厨储值卡"));
		assertTrue(TestSupport.texts(shop).contains("美食"));
	}

	@Test
	public void theSplashLeftDuringItsDelayShowsTheGuideOnReturn() {
		ActivityController<FrontPageActivity> front = TestSupport.launch();
		// The activity is paused, saved and stopped as if the user left during the splash. settle
		// then advances its clock 1.5 s (15 rounds of 100 ms) while it is stopped, and the guide
		// must still come on restart.
		front.pause().saveInstanceState(new android.os.Bundle()).stop();
		TestSupport.settle();
		front.restart().resume();
		TestSupport.idleUntil("the guide", () -> front.get().findViewById(R.id.viewpager) != null);
	}

	@Test
	public void memberAutoLoginLeadsToTheirCardsAndCashBack() throws Exception {
		// startAsMember stores the member and its token as an earlier login would, then waits for
		// auto-login to open the main screen.
		final MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		assertEquals(2, Constant.isMember);
		TestSupport.clickTab(main, 1);
		final View card = main.findViewById(R.id.card);
		TestSupport.idleUntil("the member's cards", () -> TestSupport.texts(card).contains("西湖小厨储值卡"));

		// m is the server's live record, so editing it changes the next answer; before keeps the
		// value to put back.
		org.json.JSONObject m = TestSupport.server().store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
		Object before = m.get("CarriedMoney");
		m.put("CarriedMoney", 48.2);
		try {
			TestSupport.clickTab(main, 3);
			final View mine = main.findViewById(R.id.function);
			// 48.2 is expected to be shown with two decimals, as 48.20.
			TestSupport.idleUntil("the cash-back figure", () -> TestSupport.texts(mine).contains("48.20"));
			// The mine tab is expected to show at least the first three digits of the mobile
			// number.
			assertTrue(TestSupport.texts(mine).contains(TestSupport.MEMBER_MOBILE.substring(0, 3)));
		} finally {
			m.put("CarriedMoney", before);
		}
	}

	@Test
	public void refusedAutoLoginLeavesTheMemberOnTheSplash() throws Exception {
		TestSupport.rememberMember(TestSupport.MEMBER_MOBILE);
		org.json.JSONObject m = TestSupport.server().store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
		// The server's CheckCode no longer matches the token that rememberMember stored from the
		// same record.
		m.put("CheckCode", "renewed-elsewhere");
		try {
			// Counting hits from before the launch means the wait below is met only by this
			// launch's request.
			final int before = TestSupport.server().hits.getOrDefault("/member/autoLogin", 0);
			org.robolectric.Robolectric.buildActivity(FrontPageActivity.class).setup();
			TestSupport.idleUntil("the refusal", () -> TestSupport.server().hits.getOrDefault("/member/autoLogin", 0) > before);
			// Extra idling gives anything the refusal might start the time to show up before the
			// checks.
			TestSupport.settle();
			// the code only logs a refusal: no session, no main screen
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			assertTrue(Constant.isMember != 2);
			assertNull(Constant.cookieUUID);
		} finally {
			// The value written back is what the store held, so later auto-logins still match.
			m.put("CheckCode", "c2b7e1");
		}
	}

	@Test
	public void homeKeyFetchesNewerAreasAndShopTypes() throws Exception {
		org.json.JSONObject areaVersion = TestSupport.server().store.find("versions", "Key", "version_area");
		org.json.JSONObject typeVersion = TestSupport.server().store.find("versions", "Key", "version_shoptype");
		// Raising both server versions and adding area 8 gives the upgrade something newer to
		// fetch; all three are undone in finally.
		areaVersion.put("Val", "2.0");
		typeVersion.put("Val", "2.0");
		TestSupport.server().store.insert("areas", "ID", new org.json.JSONObject("{\"ID\":8,\"AreaName\":\"拱墅区\","
				+ "\"IsUse\":1,\"ParentID\":2,\"OrderNum\":3,\"UpdateTime\":\"2016-01-01 00:00:00\"}"));
		try {
			TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
			// Robolectric only records startService calls, so the upgrade service is created and
			// started by hand.
			TestSupport.runStartedServices(com.renlenia.cardson.service.BaseDataUpgradeService.class);
			final android.app.Application app = RuntimeEnvironment.getApplication();
			// Android sends this broadcast with reason homekey when Home is pressed.
			app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
					.putExtra("reason", "homekey"));
			final com.renlenia.cardson.db.DBTool db = com.renlenia.cardson.db.DBTool.getInstance();
			TestSupport.idleUntil("the new area", () -> db.getAreaListByAreaName(app, "拱墅区").size() == 1);
			TestSupport.idleUntil("the area version", () -> "2.0".equals(db.getDataConfigByDataType(app, "area").getVersionLasted()));
			TestSupport.idleUntil("the shop type version",
					() -> "2.0".equals(db.getDataConfigByDataType(app, "shoptype").getVersionLasted()));
		} finally {
			areaVersion.put("Val", "1.0");
			typeVersion.put("Val", "1.0");
			TestSupport.server().store.remove("areas", "ID", 8);
		}
	}

	@Test
	public void shopImagesComeFromTheServerUnlessOnlyOnWifi() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		final android.app.Application app = RuntimeEnvironment.getApplication();
		// Robolectric's network is a mobile one
		assertTrue(com.renlenia.cardson.util.TANetWorkUtil.netType.wifi
				!= com.renlenia.cardson.receiver.TANetworkStateReceiver.getAPNType());
		String url = TestSupport.server().store.find("shops", "ID", 1).getString("PicJson");
		// PicJson is a JSON array whose {server} placeholder is replaced by the cardson.server
		// property; the first entry's Pic is the URL.
		url = new org.json.JSONArray(url.replace("{server}", System.getProperty("cardson.server")))
				.getJSONObject(0).getString("Pic");

		com.renlenia.cardson.util.SoftSettingHelper.setWifiShowImageFlag(app, 1);
		final android.widget.ImageView onlyWifi = new android.widget.ImageView(app);
		new com.renlenia.cardson.thread.LoadDiskShopImageTask(app).execute(onlyWifi, url, R.drawable.default_ad_bg);
		TestSupport.idleUntil("the placeholder", () -> onlyWifi.getDrawable() != null);
		// With flag 1 on a mobile network, only the placeholder resource is shown.
		assertEquals(R.drawable.default_ad_bg, shadowOf(onlyWifi.getDrawable()).getCreatedFromResId());

		com.renlenia.cardson.util.SoftSettingHelper.setWifiShowImageFlag(app, 0);
		final android.widget.ImageView any = new android.widget.ImageView(app);
		new com.renlenia.cardson.thread.LoadDiskShopImageTask(app).execute(any, url, R.drawable.default_ad_bg);
		// A bitmap that was not created from the placeholder is the picture fetched from the
		// server.
		TestSupport.idleUntil("the shop picture", () -> any.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(any.getDrawable()).getCreatedFromResId() != R.drawable.default_ad_bg);

		// a picture shown once is found in the cache: only Wi-Fi may fetch, and it still shows
		com.renlenia.cardson.util.SoftSettingHelper.setWifiShowImageFlag(app, 1);
		final android.widget.ImageView again = new android.widget.ImageView(app);
		// Same URL with flag 1 again: the bitmap loaded just before is expected to come from the
		// cache.
		new com.renlenia.cardson.thread.LoadDiskShopImageTask(app).execute(again, url, R.drawable.default_ad_bg);
		TestSupport.idleUntil("the cached picture", () -> again.getDrawable() != null);
		assertTrue(shadowOf(again.getDrawable()).getCreatedFromResId() != R.drawable.default_ad_bg);
		com.renlenia.cardson.util.SoftSettingHelper.setWifiShowImageFlag(app, 0);
	}
}
