/*
 * Tests the settings screen reached from the mine tab, along with three other entry points: a web
 * page's script bridge, the invite share and a scanned link. Tests that change the shared server
 * put it back: feedback rows of member 2 are removed, and the stored app version returns to 1.0 in
 * a finally block, which theSameVersionSaysItIsTheNewest relies on. Server answers are awaited
 * with TestSupport.idleUntil, and TestSupport.hold keeps /feedback/add from answering until a
 * latch opens.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Settings, feedback, the app upgrade and the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Logs in as TestSupport.MEMBER_MOBILE and opens the settings row of tab 3; the assertions
	 * below expect this member's server ID to be 2.
	 */
	private SoftSettingActivity openSettings() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 3);
		TestSupport.click(main.findViewById(R.id.settinglayout));
		return TestSupport.awaitStarted(SoftSettingActivity.class);
	}

	@Test
	public void feedbackReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
		final SoftSettingActivity settings = openSettings();
		TestSupport.click(settings.findViewById(R.id.advancelayout));
		// The form appears in the same activity, so its fields are looked up on settings.
		TestSupport.idleUntil("the feedback form", () -> settings.findViewById(R.id.advanceedit) != null);

		TestSupport.click(settings.findViewById(R.id.advancesubmitbtn));
		// An empty submission shows the advance_content_null toast right after the click.
		assertEquals(settings.getString(R.string.advance_content_null), TestSupport.lastToast());

		((EditText) settings.findViewById(R.id.advanceedit)).setText("希望增加更多商家");
		((EditText) settings.findViewById(R.id.contactsedit)).setText(TestSupport.MEMBER_MOBILE);
		TestSupport.click(settings.findViewById(R.id.advancesubmitbtn));
		// The count must go from zero to exactly one, so no earlier test may leave a row behind,
		// hence the removal at the end.
		TestSupport.idleUntil("the stored feedback", () -> TestSupport.server().store.all("feedbacks").size() == 1);
		JSONObject row = TestSupport.server().store.all("feedbacks").get(0);
		assertEquals("希望增加更多商家", row.getString("Content"));
		// The contact arrives in the Contract column.
		assertEquals(TestSupport.MEMBER_MOBILE, row.getString("Contract"));
		assertEquals(2, row.getInt("MemberID"));
		TestSupport.idleUntil("the thanks", () -> settings.getString(R.string.prompt_advance_success)
				.equals(TestSupport.lastToast()));
		TestSupport.server().store.remove("feedbacks", "MemberID", 2);
	}

	@Test
	public void leavingTheFeedbackBeforeItsAnswerComes() throws Exception {
		final SoftSettingActivity settings = openSettings();
		TestSupport.click(settings.findViewById(R.id.advancelayout));
		TestSupport.idleUntil("the feedback form", () -> settings.findViewById(R.id.advanceedit) != null);
		((EditText) settings.findViewById(R.id.advanceedit)).setText("希望增加更多商家");
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		// hold keeps /feedback/add from answering until answer counts down, and returns the route
		// it replaced so the finally block can restore it.
		stubserver.StubServer.Route route = TestSupport.hold("/feedback/add", answer);
		// The hit count taken before the click lets the wait below detect this request, whatever
		// earlier tests sent.
		int sent = TestSupport.server().hits.getOrDefault("/feedback/add", 0);
		try {
			TestSupport.click(settings.findViewById(R.id.advancesubmitbtn));
			TestSupport.idleUntil("the feedback sent", () -> TestSupport.server().hits.getOrDefault("/feedback/add", 0) > sent);
			// The user leaves while the request is still open; only then is the answer released.
			settings.onBackPressed();
			answer.countDown();
			TestSupport.idleUntil("the stored feedback", () -> TestSupport.server().store.all("feedbacks").size() == 1);
			// the answer reaches no form that is gone
			TestSupport.settle();
			// The form's field is gone from the screen once the answer has been handled.
			assertTrue(settings.findViewById(R.id.advanceedit) == null);
		} finally {
			// Counting down again does nothing to an open latch, and it releases the held request
			// if the test stopped before that point.
			answer.countDown();
			TestSupport.server().route("/feedback/add", route);
			TestSupport.server().store.remove("feedbacks", "MemberID", 2);
		}
	}

	@Test
	public void aNewerVersionOnTheServerOffersTheDownload() throws Exception {
		// Raises the stored version to 2.0 so the check finds a newer one; the finally block sets
		// it back to 1.0.
		JSONObject version = TestSupport.server().store.object("appVersion");
		version.put("Version", "2.0");
		try {
			final SoftSettingActivity settings = openSettings();
			// the host's download provider
			android.content.pm.PackageInfo provider = new android.content.pm.PackageInfo();
			// A package named for the platform's download provider is installed in the shadow
			// package manager before the check runs.
			provider.packageName = "com.android.providers.downloads";
			provider.applicationInfo = new android.content.pm.ApplicationInfo();
			provider.applicationInfo.packageName = provider.packageName;
			shadowOf(settings.getPackageManager()).installPackage(provider);
			TestSupport.click(settings.findViewById(R.id.versionchecklayout));
			TestSupport.idleUntil("the upgrade prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(TestSupport.texts(prompt.getWindow().getDecorView()).contains("支持会员卡购买与转让"));
			// Accepting the prompt, which shows the release notes, must enqueue exactly one
			// download request.
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			final DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			TestSupport.idleUntil("the download", () -> shadowOf(dm).getRequestCount() == 1);
			// The expected address is DownloadUrl with its {server} placeholder replaced by the
			// cardson.server property.
			String url = version.getString("DownloadUrl").replace("{server}", System.getProperty("cardson.server"));
			// SystemConfig keeps the ID of the enqueued download; the request under that ID must
			// point at the expected address.
			long id = com.renlenia.cardson.config.SystemConfig.getDownloadId(RuntimeEnvironment.getApplication());
			assertEquals(url, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		} finally {
			version.put("Version", "1.0");
		}
	}

	@Test
	public void theSameVersionSaysItIsTheNewest() {
		final SoftSettingActivity settings = openSettings();
		TestSupport.click(settings.findViewById(R.id.versionchecklayout));
		// Only the latest dialog's existence is awaited; its text must contain app_new_version.
		TestSupport.idleUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(TestSupport.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
				.contains(settings.getString(R.string.app_new_version)));
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		Context app = RuntimeEnvironment.getApplication();
		// A 2048-byte file is written to the disk cache directory before settings opens, so the
		// size it shows is not 0B.
		File dir = com.renlenia.cardson.util.FileUtil.getDiskCacheDir(app, app.getPackageCodePath());
		dir.mkdirs();
		java.nio.file.Files.write(new File(dir, "picture").toPath(), new byte[2048]);
		TestSupport.clickTab(main, 3);
		TestSupport.click(main.findViewById(R.id.settinglayout));
		SoftSettingActivity settings = TestSupport.awaitStarted(SoftSettingActivity.class);
		TextView size = (TextView) settings.findViewById(R.id.clearcachevaluetext);
		assertTrue(size.getText().toString(), !"0B".equals(size.getText().toString()));
		TestSupport.click(settings.findViewById(R.id.clearcachelayout));
		// Clearing updates the same text view to 0B and shows the success toast.
		assertEquals("0B", size.getText().toString());
		assertEquals(settings.getString(R.string.prompt_clear_cache_success), TestSupport.lastToast());
	}

	@Test
	public void aPagesBridgeActionOpensTheCardItNames() throws Exception {
		MainActivity main = TestSupport.startAsGuest();
		// Tab 1 is opened as a guest; the card row there opens a WebView screen.
		TestSupport.clickTab(main, 1);
		TestSupport.click(main.findViewById(R.id.rl_card_peaca));
		WebCommonActivity web = TestSupport.awaitStarted(WebCommonActivity.class);
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.pullrefreshwebview);
		assertEquals("http://static.example/assets/20151120/index.htm", shadowOf(view).getLastLoadedUrl());

		// the page calls card.cardDetail("101"), which a WebView allows only on annotated methods
		Object bridge = shadowOf(view).getJavascriptInterface("card");
		java.lang.reflect.Method m = bridge.getClass().getMethod("cardDetail", String.class);
		assertTrue(m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		m.invoke(bridge, "101");
		final android.app.Application app = RuntimeEnvironment.getApplication();
		// One-element array so the polling lambda can hand back the started Intent.
		final android.content.Intent[] next = new android.content.Intent[1];
		TestSupport.idleUntil("the card's screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ShopCardDetailActivity.class.getName(), next[0].getComponent().getClassName());
		// The card ID travels in the bundle extra under shopcardid.
		assertEquals("101", next[0].getBundleExtra("bundle").getString("shopcardid"));
	}

	@Test
	public void theMineTabsInviteSharesTheMembersInvitation() throws Exception {
		// the login answer carries the member's invitation (its address names the member)
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 3);
		// The invite row opens a share popup; tapping its shareweixinlayout row shares.
		TestSupport.click(main.findViewById(R.id.invitelayout));
		android.widget.PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share != null && share.isShowing());
		TestSupport.click(share.getContentView().findViewById(R.id.shareweixinlayout));
		// The share controller on ShareEntity records each shared address; exactly one must name
		// the invitation of member 2.
		java.util.List<String> shared = com.renlenia.cardson.entity.ShareEntity.mController.shared;
		assertEquals(1, shared.size());
		assertTrue(shared.get(0), shared.get(0).contains("/share/invite/2"));
		assertEquals(main.getString(R.string.prompt_share_success), TestSupport.lastToast());
	}

	@Test
	public void aScannedCardLinkOpensThatCard() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 3);
		// setNextScan sets the result that the capture screen hands back: a link naming
		// ShopCardDetailActivity and card 101.
		com.zbar.lib.CaptureActivity.setNextScan(
				"cardson://share?page=com.renlenia.cardson.ShopCardDetailActivity&shopCardId=101");
		TestSupport.click(main.findViewById(R.id.qrcodelayout));
		TestSupport.awaitStarted(com.zbar.lib.CaptureActivity.class);
		final android.app.Application app = RuntimeEnvironment.getApplication();
		final android.content.Intent[] link = new android.content.Intent[1];
		TestSupport.idleUntil("the scanned link", () -> (link[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The link's Intent must resolve to FrontPageActivity, which the test then builds with
		// that same Intent.
		assertEquals(FrontPageActivity.class.getName(),
				app.getPackageManager().resolveActivity(link[0], 0).activityInfo.name);
		org.robolectric.Robolectric.buildActivity(FrontPageActivity.class, link[0]).setup();
		final ShopCardDetailActivity card = TestSupport.awaitStarted(ShopCardDetailActivity.class);
		// The card screen counts as loaded once its text includes the card's name.
		TestSupport.idleUntil("the card", () -> TestSupport.texts(card.getWindow().getDecorView()).contains("西湖小厨储值卡"));
	}
}
