/*
 * Tests the message centre, the member's bills, push notifications and shared links against the
 * stub server's store. Before each test keep snapshots the member's rows in three tables, and
 * after it restore puts them back, so deletes, inserts and field changes do not carry into other
 * tests. Most tests log in, open a screen, act on a row and wait with idleUntil for the store or
 * the screen to change. The linked-page tests take the web view's "card" JavaScript object and
 * call its methods by reflection, the way a page script would. Push tests deliver a payload and
 * read the posted notifications.
 */
package com.renlenia.cardson;

import static com.renlenia.cardson.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tencent.android.tpush.service.XGPushService;

import stubserver.StubServer;

/** Messages: the message centre, my bills, push messages and shared links. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/** The tables the tests change, with the member's rows as the seed has them. */
	private static final String[] TABLES = {"systemMessages", "bills", "recommendDeletes"};

	/**
	 * The same store the app's requests reach, so changes made here are what the app reads.
	 */
	private final StubServer server = TestSupport.server();
	/**
	 * Table name to the copies of the member's rows taken before the test.
	 */
	private final Map<String, List<JSONObject>> kept = new HashMap<String, List<JSONObject>>();
	private JSONObject member;

	@Before
	public void keep() throws Exception {
		// The member is looked up by mobile each time, and its ID selects the rows that are saved
		// and later put back.
		member = server.store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
		for (String t : TABLES) {
			List<JSONObject> rows = server.store.where(t, "MemberID", member.opt("ID"));
			for (int i = 0; i < rows.size(); i++) {
				// The round trip through toString makes a copy, so the app's later in-place
				// changes to store rows leave the snapshot alone.
				rows.set(i, new JSONObject(rows.get(i).toString()));
			}
			kept.put(t, rows);
		}
	}

	@After
	public void restore() throws Exception {
		for (String t : TABLES) {
			// Removing every row with the member's ID also drops rows a test added, such as bill
			// 1622, before the saved copies go back keyed by ID.
			server.store.remove(t, "MemberID", member.opt("ID"));
			for (JSONObject row : kept.get(t)) {
				server.store.insert(t, "ID", row);
			}
		}
	}

	@Test
	public void readAndDeleteSystemMessages() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// This click is TestSupport's, not a local helper.
		click(main.findViewById(R.id.messagelayout));
		final MessageActivity centre = TestSupport.awaitStarted(MessageActivity.class);
		final ListView list = (ListView) centre.findViewById(R.id.systemlist);
		TestSupport.idleUntil("the system messages", () -> TestSupport.texts(list).contains("系统维护通知"));
		assertTrue(TestSupport.texts(list).contains("卡片认领成功"));

		// find returns the store's own row object, so the wait below sees the server flip
		// ReceiverIsRead in place.
		final JSONObject unread = server.store.find("systemMessages", "ID", 1601);
		assertEquals(0, unread.getInt("ReceiverIsRead"));
		int row = position(list, "系统维护通知");
		// The position comes from the laid-out children and is also used as the adapter position,
		// which holds while the list sits at its top.
		list.performItemClick(list.getChildAt(row), row, row);
		TestSupport.idleUntil("read on the server", () -> unread.getInt("ReceiverIsRead") == 1);

		// The row's holder view is its delete control.
		click(list.getChildAt(row).findViewById(R.id.holder));
		TestSupport.idleUntil("deleted on the server", () -> server.store.find("systemMessages", "ID", 1601) == null);
		assertFalse(TestSupport.texts(list).contains("系统维护通知"));
		assertEquals("删除成功", TestSupport.lastToast());

		// Tab index 1 holds the recommend list.
		click(((android.widget.TabWidget) centre.findViewById(R.id.tabwidget)).getChildTabViewAt(1));
		final ListView recommend = (ListView) centre.findViewById(R.id.recommendlist);
		TestSupport.idleUntil("the recommend messages", () -> TestSupport.texts(recommend).contains("新店开业"));
	}

	@Test
	public void theMembersBillsLeaveTheRecommendTabUnmarked() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// The member has bills, so a hidden dot on the recommend tab shows that bills do not mark
		// it.
		assertFalse(server.store.where("bills", "MemberID", member.opt("ID")).isEmpty());
		click(main.findViewById(R.id.messagelayout));
		MessageActivity centre = TestSupport.awaitStarted(MessageActivity.class);
		View recommendTab = ((android.widget.TabWidget) centre.findViewById(R.id.tabwidget)).getChildTabViewAt(1);
		assertEquals(View.GONE, recommendTab.findViewById(R.id.circle).getVisibility());
	}

	@Test
	public void aMessageWithALinkOpensItsPageAndThePageCanCallTheApp() throws Exception {
		// the web view offers the page only the @JavascriptInterface methods of the app's "card" object
		Object card = linkedPageCard();
		// getMethod finds only public methods, and the annotation check confirms the method is one
		// the page can reach.
		Method choose = card.getClass().getMethod("gotoPaySelect", String.class, String.class);
		assertTrue(choose.isAnnotationPresent(JavascriptInterface.class));
		// setAccessible lets invoke succeed even when the object's class is not public.
		choose.setAccessible(true);
		// Payorder 1202 and amount 300, as a page would pass them, lead to the pay selection
		// screen.
		choose.invoke(card, "1202", "300");
		TestSupport.awaitStarted(PaySelectActivity.class);
	}

	@Test
	public void aCardConfirmWithoutAGiftAmountOpensTheConfirmScreen() throws Exception {
		Object card = linkedPageCard();
		// cardConfirmNew takes fifteen String parameters; this array spells out that signature for
		// getMethod.
		Class<?>[] fifteen = new Class<?>[15];
		java.util.Arrays.fill(fifteen, String.class);
		Method confirm = card.getClass().getMethod("cardConfirmNew", fifteen);
		confirm.setAccessible(true);
		// a card bought without gift money: the page leaves the gift amount and its use empty
		confirm.invoke(card, "西湖小厨储值卡", "500", "101", "0", "0", "0", "0", "2015-05-01 10:00:00", "1202",
				"西湖小厨", "9.5", "1202", "", "", "");
		// One-element array so that the lambda can hand out the intent it matched.
		final Intent[] next = new Intent[1];
		// Each poll takes the next started activity, so any intents started earlier are consumed
		// and passed over until the confirm screen's intent appears.
		TestSupport.idleUntil("the confirm screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null && OpenCardConfirmActivity.class.getName().equals(next[0].getComponent().getClassName()));
		// The order ID passed in reaches the confirm screen as "payorderid".
		assertEquals("1202", next[0].getBundleExtra("bundle").getString("payorderid"));
	}

	@Test
	public void aDeleteTheServerRefusesKeepsTheMessage() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		final ListView list = systemMessages(main);
		// The message is removed only on the server, after the list shows it, so the delete
		// request fails.
		server.store.remove("systemMessages", "ID", 1601);
		// hits counts requests per path; the count is taken before the tap, and the wait below is
		// for it to rise.
		final int deletes = server.hits.getOrDefault("/message/delete", 0);

		click(list.getChildAt(position(list, "系统维护通知")).findViewById(R.id.holder));
		TestSupport.idleUntil("the refusal", () -> server.hits.getOrDefault("/message/delete", 0) > deletes);
		TestSupport.settle();
		// A new message centre is opened and must still list the message after the refused delete.
		click(main.findViewById(R.id.messagelayout));
		final ListView again = (ListView) TestSupport.awaitStarted(MessageActivity.class).findViewById(R.id.systemlist);
		TestSupport.idleUntil("the message kept", () -> TestSupport.texts(again).contains("系统维护通知"));
	}

	@Test
	public void aMessageTheServerNoLongerHasStaysUnread() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		final ListView list = systemMessages(main);
		// With the server's row gone, marking the message as read fails.
		server.store.remove("systemMessages", "ID", 1601);

		int row = position(list, "系统维护通知");
		list.performItemClick(list.getChildAt(row), row, row);
		TestSupport.idleUntil("the failure", () -> "设置已读失败".equals(TestSupport.lastToast()));
		// The unread dot of the row stays visible after the failure.
		assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.circle).getVisibility());
	}

	@Test
	public void readAndDeleteBills() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// Tab 3 is the tab that holds the bills entry.
		TestSupport.clickTab(main, 3);
		click(main.findViewById(R.id.minebilllayout));
		MineBillActivity bills = TestSupport.awaitStarted(MineBillActivity.class);
		final ListView list = (ListView) bills.findViewById(R.id.billlist);
		TestSupport.idleUntil("the bills", () -> TestSupport.texts(list).contains("西湖小厨储值卡"));
		// The status text comes from the app's string resources.
		assertTrue(TestSupport.texts(list).contains(bills.getString(R.string.pay_status_success_text)));

		final JSONObject bill = server.store.find("bills", "ID", 1621);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Bills keep ReceiverIsRead as a boolean, where system messages keep 0 or 1.
		TestSupport.idleUntil("read on the server", () -> bill.getBoolean("ReceiverIsRead"));
		TestSupport.awaitStarted(PayOrderDetailActivity.class);

		click(list.getChildAt(0).findViewById(R.id.holder));
		TestSupport.idleUntil("deleted on the server", () -> server.store.find("bills", "ID", 1621) == null);
		assertNull(server.store.find("bills", "ID", 1621));
	}

	@Test
	public void aWaitingBillCannotBeDeleted() throws Exception {
		// Bill 1622 is a copy of 1621 with Status 0; it carries the member's ID, so restore
		// removes it afterwards.
		server.store.insert("bills", "ID", new JSONObject(server.store.find("bills", "ID", 1621).toString())
				.put("ID", 1622).put("Title", "待支付账单").put("Status", 0));
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 3);
		click(main.findViewById(R.id.minebilllayout));
		final ListView list = (ListView) TestSupport.awaitStarted(MineBillActivity.class).findViewById(R.id.billlist);
		TestSupport.idleUntil("the bills", () -> TestSupport.texts(list).contains("待支付账单"));

		click(list.getChildAt(position(list, "待支付账单")).findViewById(R.id.holder));
		TestSupport.settle();
		// The app refuses the delete itself; the server row and the list entry both stay.
		assertEquals("处理中的账单不能删除", TestSupport.lastToast());
		assertTrue(server.store.find("bills", "ID", 1622) != null);
		assertTrue(TestSupport.texts(list).contains("待支付账单"));
	}

	@Test
	public void anAppListedPushIsNotifiedOnce() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		final NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The payload carries messageType 1 and detailType 2.
		XGPushService.deliver(main, "新应用上架", "市场上架了新卡", "{\"messageType\":\"1\",\"detailType\":\"2\"}");
		TestSupport.idleUntil("the notification", () -> shadowOf(manager).getAllNotifications().size() > 0);
		// settle gives any second notification time to appear before the count of exactly 1 is
		// checked.
		TestSupport.settle();
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}

	@Test
	public void aPushMessageNotifiesSetsTheDotAndOpensItsScreen() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		final View dot = main.findViewById(R.id.shop).findViewById(R.id.circle);
		// The dot is hidden first so that seeing it again proves the push showed it.
		dot.setVisibility(View.GONE);
		final NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		XGPushService.deliver(main, "新店开业", "西湖小厨新店开业，办卡享九折。", "{\"messageType\":\"2\"}");
		TestSupport.idleUntil("the notification and the dot",
				() -> shadowOf(manager).getAllNotifications().size() == 1 && dot.getVisibility() == View.VISIBLE);

		Notification posted = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新店开业", shadowOf(posted).getContentTitle());
		// The notification's pending intent holds the intent that a tap launches; starting the
		// front page with it should lead to the message centre.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		Robolectric.buildActivity(FrontPageActivity.class, tap).setup();
		MessageActivity centre = TestSupport.awaitStarted(MessageActivity.class);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.messagerecommend).getVisibility());
	}

	@Test
	public void aSharedLinkOpensTheCardItNames() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// A link with the app's own scheme names the target screen and the card ID in its query.
		Intent link = new Intent(Intent.ACTION_VIEW,
				Uri.parse("cardson://share?page=com.renlenia.cardson.ShopCardDetailActivity&shopCardId=101"));
		// The package manager resolves the link to FrontPageActivity, so that screen receives
		// shared links.
		assertEquals(FrontPageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		Robolectric.buildActivity(FrontPageActivity.class, link).setup();
		final ShopCardDetailActivity card = TestSupport.awaitStarted(ShopCardDetailActivity.class);
		TestSupport.idleUntil("the card", () -> TestSupport.texts(card.getWindow().getDecorView()).contains("西湖小厨储值卡"));
	}

	@Test
	public void aSharedInstalmentCardOffersTheFirstPayment() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		// The query sets canInstalment=1 and a first payment of 267 out of 800.
		Robolectric.buildActivity(FrontPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
				"cardson://share?page=com.renlenia.cardson.OpenCardActivity&cardName=%E7%89%9B%E6%8E%92&mustPayMoney=800"
						+ "&shopCardId=8002&canInstalment=1&periodPayMoney=267&firstPayMoney=267&frozenMoney=0"
						+ "&shopName=%E7%89%9B%E6%8E%92%E5%B0%8F%E9%A6%86&discount=8.0&pic=&cardTypeId=1&shopId=802")))
				.setup();
		OpenCardActivity open = TestSupport.awaitStarted(OpenCardActivity.class);
		// With instalments on, the first-payment row is shown.
		assertEquals(View.VISIBLE, open.findViewById(R.id.firstmoneylayout).getVisibility());
	}

	/** The message centre's system list, once the server's messages are shown. */
	private static ListView systemMessages(MainActivity main) {
		click(main.findViewById(R.id.messagelayout));
		final ListView list = (ListView) TestSupport.awaitStarted(MessageActivity.class).findViewById(R.id.systemlist);
		TestSupport.idleUntil("the system messages", () -> TestSupport.texts(list).contains("系统维护通知"));
		return list;
	}

	/** The app's "card" object on the page of a system message linked to a bill's page. */
	private Object linkedPageCard() throws Exception {
		// Gives message 1601 a bill page link with payOrderID 1202, so tapping the message opens
		// the web screen.
		server.store.find("systemMessages", "ID", 1601).put("Url", "https://api.payments.example/pay/detail?payOrderID=1202");
		ListView list = systemMessages(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE));
		int row = position(list, "系统维护通知");
		list.performItemClick(list.getChildAt(row), row, row);
		WebShowActivity page = TestSupport.awaitStarted(WebShowActivity.class);
		// The web view's shadow returns the object that was added to the web view under the name
		// "card".
		return shadowOf((WebView) page.findViewById(R.id.pullrefreshwebview)).getJavascriptInterface("card");
	}

	/**
	 * Only laid-out children are scanned; a missing row fails the test with an AssertionError that
	 * names the text.
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
