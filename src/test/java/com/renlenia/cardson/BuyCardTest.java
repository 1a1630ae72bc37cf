package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlenia.cardson.notification.StaticNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.KeyPairGenerator;
import java.util.Base64;

import stubserver.OrderApi;

/**
 * Buy a shop card (gifts, referrer), confirm and pick a pay channel, pay on the cashier page (Alipay answers
 * unpaid; the test marks the payment), cancel orders, buy a market (renewal) card, choose another channel and
 * cancel from a bill page. The buyer is the seed member 13800138012 of seed-order.json.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCardTest {

	private static final String BUYER = "13800138012";
	private static final int BUYER_ID = 1201;

	@Test
	public void buyWithGiftAlipayAnswersUnpaidThenPaidCardOnCardsTab() throws Exception {
		MainActivity main = TestSupport.startAsMember(BUYER);
		installAlipay();
		final OpenCardActivity open = openCard(main, 101);
		// the member's gift for this shop is chosen: 500 - 20
		TestSupport.idleUntil("gift chosen", () -> "480.00元".equals(text(open, R.id.finalmoneytext)));
		// a referrer that is no mobile number stops the order
		((EditText) open.findViewById(R.id.recommendedit)).setText("12345");
		click(open, R.id.opencardbtn);
		assertEquals(open.getString(R.string.phone_input_style_error), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
		((EditText) open.findViewById(R.id.recommendedit)).setText("13800138000");
		final int listsBefore = TestSupport.server().hits.getOrDefault("/pay/getPayTypeLists", 0);
		click(open, R.id.opencardbtn);
		final OpenCardConfirmActivity confirm = TestSupport.awaitStarted(OpenCardConfirmActivity.class);
		final JSONObject order = lastOrder(101);
		assertEquals("1201", order.getString("GiftMoneyIDs"));
		assertEquals(480, order.getDouble("PayMoney"), 0.001);
		assertEquals("13800138000", order.getString("RecommendMobile"));
		assertEquals("13800138000", text(confirm, R.id.promoterview));
		assertEquals("-20.00元", text(confirm, R.id.giftmoneyview));
		assertEquals("480.00元", text(confirm, R.id.finalpaymoneyview));

		// gold, bank card (preselected, as the gold balance is short), Alipay; the screen asks for them on its
		// creation and again on resuming, and the later answer replaces the list and its choice
		final ListView modes = (ListView) confirm.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("both lists of pay channels asked for",
				() -> TestSupport.server().hits.getOrDefault("/pay/getPayTypeLists", 0) >= listsBefore + 2);
		TestSupport.settle();
		TestSupport.idleUntil("pay channels", () -> modes.getChildCount() == 3);
		modes.performItemClick(modes.getChildAt(2), 2, 2);
		click(confirm, R.id.paybtn);
		final PayOrderMoneyActivity cashier = TestSupport.awaitStarted(PayOrderMoneyActivity.class);
		long id = order.getLong("PayOrderID");
		assertTrue(shadowOf(webView(cashier)).getLastLoadedUrl().contains("payTypeID=2&payOrderID=" + id));

		// the cashier page hands the order to the Alipay client, which answers unpaid
		prompt(cashier, alipayOrder(id));
		TestSupport.idleUntil("cashier closed", () -> cashier.isFinishing());
		assertEquals(confirm.getString(R.string.alipay_pay_action_cancel), toast());
		assertEquals(0, order.getInt("Status"));

		OrderApi.markPaid(TestSupport.server().store, id);
		// a paid order can no longer be cancelled: the confirm screen shows the server's refusal
		click(confirm, R.id.backlayout);
		click(popup().getContentView(),
				R.id.confirmCancelBillViewLayout);
		TestSupport.idleUntil("refused", () -> ShadowDialog.getLatestDialog() != null
				&& hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "订单已支付，不能取消"));
		assertEquals(1, order.getInt("Status"));

		TestSupport.clickTab(main, 1);
		final View cards = main.findViewById(R.id.card);
		TestSupport.idleUntil("card on the cards tab", () -> hasText(cards, "西湖小厨储值卡"));
	}

	@Test
	public void cancelTheBillHoldingAGiftThenCancelTheNewOrder() throws Exception {
		// card 103 is sold in 南京, the city this member chose on the shop tab before
		TestSupport.rememberMember(BUYER);
		com.renlenia.cardson.entity.Member me = com.renlenia.cardson.db.DBTool.getInstance()
				.getLastedLoginMember(RuntimeEnvironment.getApplication());
		me.setUserSelected("南京", "");
		com.renlenia.cardson.db.DBTool.getInstance().updateMember(me, RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(FrontPageActivity.class).setup();
		final OpenCardActivity open = openCard(TestSupport.awaitStarted(MainActivity.class), 103);
		final ListView gifts = (ListView) open.findViewById(R.id.commongiftmomeylistlayout);
		TestSupport.idleUntil("gifts", () -> gifts.getChildCount() == 1);
		// the gift is held by the unpaid bill 1201: not counted
		assertEquals("200.00元", text(open, R.id.finalmoneytext));
		gifts.performItemClick(gifts.getChildAt(0), 0, 0);
		PopupWindow pop = popup();
		assertEquals("丝丝美发次卡", ((TextView) pop.getContentView().findViewById(R.id.cardnameview)).getText().toString());
		click(pop.getContentView(), R.id.confirmBillView);
		TestSupport.idleUntil("gift freed and chosen", () -> "170.00元".equals(text(open, R.id.finalmoneytext)));
		assertEquals(2, TestSupport.server().store.find("payOrders", "PayOrderID", 1201).getInt("Status"));

		click(open, R.id.opencardbtn);
		final OpenCardConfirmActivity confirm = TestSupport.awaitStarted(OpenCardConfirmActivity.class);
		final JSONObject order = lastOrder(103);
		assertEquals("1202", order.getString("GiftMoneyIDs"));

		// back offers to cancel the order; confirming cancels it and closes both screens
		click(confirm, R.id.backlayout);
		click(popup().getContentView(),
				R.id.confirmCancelBillViewLayout);
		TestSupport.idleUntil("order cancelled", () -> order.getInt("Status") == 2 && confirm.isFinishing()
				&& open.isFinishing());
		assertEquals(0, TestSupport.server().store.find("giftMoneys", "ID", 1202).getLong("UsedPayOrderID"));
	}

	@Test
	public void buyRenewalCardAndGetItOnceItIsPaid() throws Exception {
		MainActivity main = TestSupport.startAsMember(BUYER);
		final OpenSecondCardConfirmActivity confirm = openRenewalConfirm(main);
		assertTrue(hasText(confirm.findViewById(R.id.membercardlayout), "150.00元"));
		click(confirm, R.id.paybtn);
		final PayOrderMoneyActivity cashier = TestSupport.awaitStarted(PayOrderMoneyActivity.class);
		JSONObject order = TestSupport.server().store.find("payOrders", "TradeID", 1201);
		assertEquals(BUYER_ID, order.getInt("MemberID"));
		assertEquals(0, order.getInt("Status"));
		assertTrue(shadowOf(webView(cashier)).getLastLoadedUrl().contains("payTypeID=5&payOrderID="
				+ order.getLong("PayOrderID")));

		// paid on the bank's page; the cashier page then sends the member to the cards
		OrderApi.markPaid(TestSupport.server().store, order.getLong("PayOrderID"));
		page(cashier, "gotoCardPackage", 1, 0.0);
		final View cards = main.findViewById(R.id.card);
		TestSupport.idleUntil("card on the cards tab", () -> hasText(cards, "金陵茶馆会员卡"));
		assertTrue(cashier.isFinishing() && confirm.isFinishing());
		assertEquals(BUYER_ID, TestSupport.server().store.find("memberCards", "MemberCardID", 1201).getInt("MemberID"));
	}

	@Test
	public void renewalCardPaidWithNoChannelChosenAsksForOne() throws Exception {
		final OpenSecondCardConfirmActivity confirm = openRenewalConfirm(TestSupport.startAsMember(BUYER));
		final ListView modes = (ListView) confirm.findViewById(R.id.slidlistview);
		TestSupport.settle();
		int orders = TestSupport.server().store.where("payOrders", "TradeID", 1201).size();
		// the preselected bank card tapped again is no longer chosen
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		click(confirm, R.id.paybtn);
		assertEquals(confirm.getString(R.string.not_select_pay_way), toast());
		assertEquals(orders, TestSupport.server().store.where("payOrders", "TradeID", 1201).size());
	}

	@Test
	public void confirmWithGoldAloneAndTooLittleGoldAsksForAChannel() throws Exception {
		TestSupport.startAsMember(BUYER);
		// the bank card's row passes for Alipay, which is not on the device: gold alone is left, and the buyer has none
		JSONObject bank = TestSupport.server().store.find("payTypes", "ID", 5);
		bank.put("ID", 2);
		try {
			Bundle b = new Bundle();
			b.putString("payorderid", "1202");
			b.putString("mustpaymoney", "300");
			b.putString("caninstalment", "0");
			b.putString("cardTypeId", "1");
			b.putString("referrerText", "");
			final OpenCardConfirmActivity confirm = Robolectric.buildActivity(OpenCardConfirmActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), OpenCardConfirmActivity.class).putExtra("bundle", b))
					.setup().get();
			final ListView modes = (ListView) confirm.findViewById(R.id.slidlistview);
			TestSupport.idleUntil("pay channels", () -> modes.getChildCount() == 1);
			TestSupport.settle();
			click(confirm, R.id.paybtn);
			assertEquals(confirm.getString(R.string.not_select_pay_way), toast());
		} finally {
			bank.put("ID", 5);
		}
	}

	@Test
	public void chooseAnotherPayChannelFromTheBillPage() throws Exception {
		TestSupport.startAsMember(BUYER);
		installAlipay();
		PayOrderDetailActivity bill = billPage(1202);
		page(bill, "gotoPaySelect", "1202", "300");
		PaySelectActivity select = TestSupport.awaitStarted(PaySelectActivity.class);
		final ListView modes = (ListView) select.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("pay channels", () -> modes.getChildCount() == 3);
		// the bank card takes at most 200
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		assertEquals("银行卡单笔限额200元\n请选择其他支付方式", toast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		modes.performItemClick(modes.getChildAt(2), 2, 2);
		PayOrderMoneyActivity cashier = TestSupport.awaitStarted(PayOrderMoneyActivity.class);
		assertTrue(shadowOf(webView(cashier)).getLastLoadedUrl().contains("payTypeID=2&payOrderID=1202"));
	}

	@Test
	public void cancelTheOrderFromItsBillPage() throws Exception {
		TestSupport.startAsMember(BUYER);
		PayOrderDetailActivity bill = billPage(1202);
		WebView web = webView(bill);
		String url = TestSupport.server().store.find("bills", "PayOrderID", 1202).getString("Url");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(url + "&kbsystem=android"));
		// the page asks before it cancels
		shadowOf(web).getWebChromeClient().onJsConfirm(web, url, "确定取消该订单吗？",
				new JsResult(r -> { }));
		TestSupport.settle();
		assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定取消该订单吗？"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("javascript:cancelorder()", shadowOf(web).getLastLoadedUrl());
		Intent told = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (StaticNotification.MESSAGE_BILL_PAY_STATUS.equals(i.getAction())) {
				told = i;
			}
		}
		assertNotNull(told);
		assertEquals("1202", told.getStringExtra("payorderid"));
		assertEquals("cancel", told.getStringExtra("action"));
	}

	@Test
	public void backToTheMainPageAfterBuyingShowsTheCardsTab() {
		MainActivity main = TestSupport.startAsMember(BUYER);
		// what the paid order's back-to-main-page button sends
		main.sendBroadcast(new Intent("com.renlenia.cardson.go.to.card.result"));
		TestSupport.settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.card).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.shop).getVisibility());
	}

	/**
	 * The confirm screen of trade 1201 with its two pay channels shown, opened with what the market card's detail hands
	 * on (SecondCardDetailActivity.gotoPayConfirm).
	 */
	private static OpenSecondCardConfirmActivity openRenewalConfirm(MainActivity main) {
		Bundle b = new Bundle();
		b.putInt("tradeid", 1201);
		b.putDouble("tradeprice", 150);
		b.putDouble("totalmoney", 180);
		b.putDouble("buymoney", 180);
		b.putInt("cardtypeid", 1);
		b.putString("validitytime", "2027-12-31");
		b.putString("cardname", "金陵茶馆会员卡");
		b.putString("shopname", "金陵茶馆");
		OpenSecondCardConfirmActivity confirm = Robolectric.buildActivity(OpenSecondCardConfirmActivity.class,
				new Intent(main, OpenSecondCardConfirmActivity.class).putExtra("bundle", b)).setup().get();
		final ListView modes = (ListView) confirm.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("pay channels", () -> modes.getChildCount() == 2);
		return confirm;
	}

	/** From a shop card's detail, its buy button. */
	private static OpenCardActivity openCard(MainActivity main, int shopCardId) {
		ShopCardDetailActivity detail = ShopDetailTest.openCard(main, shopCardId);
		click(detail, R.id.opencardbtn);
		return TestSupport.awaitStarted(OpenCardActivity.class);
	}

	/** A bill's page, as the bill list opens it (MessageBillView). */
	private static PayOrderDetailActivity billPage(int payOrderId) throws Exception {
		JSONObject row = TestSupport.server().store.find("bills", "PayOrderID", payOrderId);
		Bundle b = new Bundle();
		b.putString("payorderid", payOrderId + "");
		b.putString("share", "0");
		b.putString("weburl", row.getString("Url"));
		b.putString("title", "账单详情");
		b.putInt("animresourceid", R.drawable.normal_loading);
		return Robolectric.buildActivity(PayOrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PayOrderDetailActivity.class).putExtra("bundle", b)).setup().get();
	}

	/** The buyer's newest order of a shop card. */
	private static JSONObject lastOrder(int shopCardId) {
		JSONObject last = null;
		for (JSONObject o : TestSupport.server().store.where("payOrders", "MemberID", BUYER_ID)) {
			if (o.optInt("ShopCardID") == shopCardId && !o.has("TradeID")) {
				last = o;
			}
		}
		assertNotNull(last);
		return last;
	}

	/** The Alipay wallet is on the device. */
	private static void installAlipay() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.eg.android.AlipayGphone";
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = p.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** What the cashier page sends for the Alipay client: the order, signed with the merchant's key. */
	private static JSONObject alipayOrder(long id) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return new JSONObject().put("action", "doalipayclientpay").put("partner", "2088000000000000")
				.put("selleremail", "shop@example.com").put("notifyurl", "https://api.payments.example/notify")
				.put("callbackurl", "https://api.payments.example/pay/back").put("outtradeno", id)
				.put("subject", "西湖小厨储值卡").put("body", "西湖小厨储值卡").put("totalfee", "480.00")
				.put("publickey", "")
				.put("privatekey", Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded()));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.pullrefreshwebview);
	}

	/** The page's prompt() carrying a JSON action, as the web view hands it to the app. */
	private static void prompt(Activity a, JSONObject action) {
		WebView web = webView(a);
		String page = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).getWebChromeClient().onJsPrompt(web, page, action.toString(), "", new JsPromptResult(r -> { }));
	}

	/** The page calls a method of the app's "card" object; the web view offers only @JavascriptInterface ones. */
	private static void page(Activity a, String name, Object... args) throws Exception {
		Object card = shadowOf(webView(a)).getJavascriptInterface("card");
		for (Method m : card.getClass().getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(card, args);
				TestSupport.settle();
				return;
			}
		}
		throw new AssertionError("the page can't call card." + name);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static String dialogMessage() {
		TestSupport.settle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static boolean hasText(View v, String s) {
		return TestSupport.texts(v).contains(s);
	}

	private static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	private static void click(View root, int id) {
		MyCardTest.click(root.findViewById(id));
		TestSupport.settle();
	}
}
