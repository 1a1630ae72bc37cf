/*
 * Robolectric tests that drive the gold card screens against a stub server whose in-memory store
 * the tests read and edit directly, so what the screens show can be checked against the rows
 * behind them. Each test enters through openGoldCard, which starts the seed member's main screen,
 * taps the card on the cards tab and waits for the first balance. Expected texts come from rows in
 * the store's "members" and "goldRecharges" tables, and every click is followed by a settle so the
 * screen has caught up before the next assertion.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlenia.cardson.slideview.SlideView;
import com.renlenia.cardson.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;
import java.util.List;

import stubserver.GoldApi;

/**
 * The PingAn gold card of the seed member 13800138000: its overview from the cards tab, consumption records,
 * a recharge (unpaid until the test marks it paid) and the recharge records (seed-gold.json).
 */
@RunWith(RobolectricTestRunner.class)
public class GoldCardTest {

	@Test
	public void goldCardFromTheCardsTabShowsTheServersBalance() throws Exception {
		// The balance is set in the store before the card opens; the overview shows it with two
		// decimals and a trailing space.
		member().put("GoldsBalance", 88.5);
		PingAnCardDetailActivity detail = openGoldCard();
		assertEquals("88.50 ", text(detail, R.id.tv_usable_balance_set));
		// the new-member offer is for the member's city (杭州)
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_newShare).getVisibility());
	}

	@Test
	public void rechargeIsUnpaidInTheRecordsUntilPaidThenTheOverviewShowsTheNewBalance() throws Exception {
		final PingAnCardDetailActivity detail = openGoldCard();
		// Read before the recharge so the expected balance after payment can be derived from it
		// further down.
		double before = member().optDouble("GoldsBalance", 0);
		click(detail, R.id.btn_gotoReCharge);
		PingAnQuickRechargeActivity quick = TestSupport.awaitStarted(PingAnQuickRechargeActivity.class);
		((EditText) quick.findViewById(R.id.recommendtext)).setText("150");
		// The typed amount is echoed with two decimals: 150 gives "150.00".
		assertEquals("150.00", text(quick, R.id.tv_money));
		click(quick, R.id.opencardbtn);
		final PingAnRechargeActivity recharge = TestSupport.awaitStarted(PingAnRechargeActivity.class);
		TestSupport.idleUntil("the recharge order", () -> text(recharge, R.id.shopcardnameview).length() > 0);
		// The order just created is taken to be the last row the store returns for this member;
		// Status 0 marks it unpaid.
		List<JSONObject> logs = TestSupport.server().store.where("goldRecharges", "MemberID", member().get("ID"));
		JSONObject order = logs.get(logs.size() - 1);
		assertEquals(0, order.getInt("Status"));
		assertEquals(150, order.getDouble("Money"), 0.001);
		assertEquals("150.00 元", text(recharge, R.id.shopcardnameview));
		assertEquals(order.getString("OrderNum"), text(recharge, R.id.paynumberview));
		// the pay types without gold itself; the bank card (up to 200) is chosen first
		String types = TestSupport.texts(recharge.findViewById(R.id.slidlistview));
		assertTrue(types, types.contains("银行卡支付") && !types.contains("金币支付"));

		click(recharge, R.id.paybtn);
		PingAnRechargeConfirmActivity pay = TestSupport.awaitStarted(PingAnRechargeConfirmActivity.class);
		// The confirm screen loads a web page, and its URL carries the pay type and the recharge's
		// ID.
		String page = shadowOf((android.webkit.WebView) pay.findViewById(R.id.pullrefreshwebview)).getLastLoadedUrl();
		assertTrue(page, page.contains("payTypeID=5&goldRechargeLogID=" + order.getInt("GoldRechargeLogID")));
		// leaving the page unpaid: the order waits in the records
		click(pay, R.id.backlayout);
		assertTrue(pay.isFinishing());
		click(detail, R.id.layout_rechange_record);
		final PingAnRechargeRecordActivity records = TestSupport.awaitStarted(PingAnRechargeRecordActivity.class);
		// The newest record comes first: kind, creation time, amount, state, each followed by a
		// bar.
		TestSupport.idleUntil("the records", () -> TestSupport.texts(records.findViewById(R.id.slidView_pingan))
				.startsWith("金币充值|" + order.getString("CreateTime") + "|150.00 金币|待付款|"));

		// the record opens its page; paid there, the page reports it and the record shows it
		final ListView list = (ListView) records.findViewById(R.id.slidView_pingan);
		// Row 0 is the order made above, as the startsWith check just proved.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PingAnRechargeConfirmActivity again = TestSupport.awaitStarted(PingAnRechargeConfirmActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) again.findViewById(R.id.pullrefreshwebview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("goldRechargeLogID=" + order.getInt("GoldRechargeLogID")));
		// The store is marked paid first, so the records loaded after the page's callback already
		// show the trade as done.
		GoldApi.markPaid(TestSupport.server().store, order.getLong("GoldRechargeLogID"));
		// The page talks to the app through the object registered under "card"; reflection reaches
		// its setPayResult, and the annotation check proves a page can call it.
		Object card = shadowOf(web).getJavascriptInterface("card");
		Method setPayResult = card.getClass().getMethod("setPayResult", int.class);
		assertTrue(setPayResult.isAnnotationPresent(JavascriptInterface.class));
		setPayResult.setAccessible(true);
		// 1 is passed as the pay result the page reports after a successful payment.
		setPayResult.invoke(card, 1);
		TestSupport.idleUntil("paid in the records", () -> TestSupport.texts(list).contains("150.00 金币|交易成功|"));
		// back: the member has a pay password, so the page just closes
		click(again, R.id.backlayout);
		assertTrue(again.isFinishing());
		// Pausing and resuming the overview makes it load the balance again.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(detail);
		host.callActivityOnResume(detail);
		// If before were 88.5, the expected text would be "238.50 ".
		final String balance = String.format("%.2f ", before + 150);
		TestSupport.idleUntil("the new balance", () -> balance.equals(text(detail, R.id.tv_usable_balance_set)));
	}

	@Test
	public void aCancelledRechargeRecordIsDeletedAnUnpaidOneIsNot() throws Exception {
		// The store assigns the GoldRechargeLogID key on insert; the row is read back for it
		// below.
		JSONObject unpaid = TestSupport.server().store.insert("goldRecharges", "GoldRechargeLogID", new JSONObject()
				.put("MemberID", member().get("ID")).put("Money", 300).put("Golds", 300).put("GiveGolds", 0)
				.put("Status", 0).put("CreateTime", "2026-01-02 10:00:00").put("Description", "金币充值"));
		PingAnCardDetailActivity detail = openGoldCard();
		click(detail, R.id.layout_rechange_record);
		final PingAnRechargeRecordActivity records = TestSupport.awaitStarted(PingAnRechargeRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.slidView_pingan);
		TestSupport.idleUntil("the records", () -> list.getAdapter().getCount() > 0);

		// Tapping the row's holder asks to delete it; an unpaid record is refused with a toast and
		// stays in the store.
		click(row(list, unpaid.getInt("GoldRechargeLogID")).findViewById(R.id.holder));
		assertEquals(records.getString(R.string.bill_message_can_not_delete_prompt), TestSupport.lastToast());
		// Settles once more so any pending request has run before the store is checked.
		TestSupport.settle();
		assertNotNull(TestSupport.server().store.find("goldRecharges", "GoldRechargeLogID", unpaid.get("GoldRechargeLogID")));

		// the seed's cancelled recharge 1502
		click(row(list, 1502).findViewById(R.id.holder));
		TestSupport.idleUntil("deleted", () -> TestSupport.server().store.find("goldRecharges", "GoldRechargeLogID", 1502) == null);
		assertEquals(records.getString(R.string.delete_success_text), TestSupport.lastToast());
		assertFalse(TestSupport.texts(list).contains("200.00 金币"));
	}

	@Test
	public void aMemberWithoutRechargesSeesTheEmptyRecords() throws Exception {
		Object id = member().get("ID");
		// The member's rows are kept aside and removed, so the records screen gets an empty list.
		List<JSONObject> kept = TestSupport.server().store.where("goldRecharges", "MemberID", id);
		TestSupport.server().store.remove("goldRecharges", "MemberID", id);
		try {
			PingAnCardDetailActivity detail = openGoldCard();
			click(detail, R.id.layout_rechange_record);
			final PingAnRechargeRecordActivity records = TestSupport.awaitStarted(PingAnRechargeRecordActivity.class);
			TestSupport.idleUntil("the empty records",
					() -> records.findViewById(R.id.layout_noBg).getVisibility() == View.VISIBLE);
		} finally {
			// Put back in the finally block so later tests on the same store still find the seed
			// recharges, even when this test fails.
			for (JSONObject row : kept) {
				TestSupport.server().store.insert("goldRecharges", "GoldRechargeLogID", row);
			}
		}
	}

	@Test
	public void consumptionRecordsListWhatTheServerHolds() throws Exception {
		PingAnCardDetailActivity detail = openGoldCard();
		click(detail, R.id.layout_consum_record);
		PingAnConsumRecordActivity records = TestSupport.awaitStarted(PingAnConsumRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.slidView_pingan);
		// Records load asynchronously; the adapter count shows when they have arrived.
		TestSupport.idleUntil("the records", () -> list.getAdapter().getCount() > 0);
		// the seed's order 1501, paid with 100 gold
		assertEquals("西湖小厨储值卡|2025-09-12 14:20:00|100.00 金币|交易成功|", TestSupport.texts(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		PayOrderDetailActivity page = TestSupport.awaitStarted(PayOrderDetailActivity.class);
		// The order page gets its web address inside the "bundle" extra, ending with the paid
		// order's ID.
		Bundle args = page.getIntent().getBundleExtra("bundle");
		assertTrue(args.getString("weburl").endsWith("payOrderID=1501"));
	}

	@Test
	public void aRechargeAmountOutsideTheLimitsIsRefused() throws Exception {
		PingAnCardDetailActivity detail = openGoldCard();
		click(detail, R.id.btn_gotoReCharge);
		PingAnQuickRechargeActivity quick = TestSupport.awaitStarted(PingAnQuickRechargeActivity.class);
		// Counted first so the test can prove no recharge order was created by a refused amount.
		int before = TestSupport.server().store.all("goldRecharges").size();
		((EditText) quick.findViewById(R.id.recommendtext)).setText("0.05");
		click(quick, R.id.opencardbtn);
		assertEquals(quick.getString(R.string.text_recharge_limit), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
		// an emptied amount counts as 0
		((EditText) quick.findViewById(R.id.recommendtext)).setText("");
		click(quick, R.id.opencardbtn);
		assertEquals(quick.getString(R.string.text_recharge_limit), dialogMessage());
		// No activity was started by either press.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(before, TestSupport.server().store.all("goldRecharges").size());
	}

	@Test
	public void anExpiredSessionClosesTheGoldCardAfterItsMessage() throws Exception {
		final PingAnCardDetailActivity detail = openGoldCard();
		// Ending the session in the store makes the next request fail; the resume below triggers
		// that request.
		TestSupport.server().store.logout(Constant.cookieUUID);
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(detail);
		host.callActivityOnResume(detail);
		TestSupport.idleUntil("the message", () -> detail.getString(R.string.request_error).equals(dialogMessage()));
		ShadowDialog.getLatestDialog().dismiss();
		// The card screen closes only after its message dialog is dismissed.
		TestSupport.idleUntil("closed", detail::isFinishing);
	}

	private static JSONObject member() {
		// The seed member's row, looked up by mobile number.
		return TestSupport.server().store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
	}

	private static PingAnCardDetailActivity openGoldCard() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 1);
		click(main, R.id.rl_card_peaca);
		final PingAnCardDetailActivity detail = TestSupport.awaitStarted(PingAnCardDetailActivity.class);
		// A non-empty balance text marks the first load as finished.
		TestSupport.idleUntil("the balance", () -> text(detail, R.id.tv_usable_balance_set).length() > 0);
		return detail;
	}

	/** The shown row of the recharge record. */
	private static View row(ListView list, int goldRechargeLogID) {
		// Only the rows currently laid out are searched; each SlideView carries its record as its
		// slide tag.
		for (int i = 0; i < list.getChildCount(); i++) {
			SlideView row = (SlideView) list.getChildAt(i);
			if (((com.renlenia.cardson.entity.PingAnRechargeRecord) row.getSlideTag()).getGoldRechargeLogID() == goldRechargeLogID) {
				return row;
			}
		}
		// Failing here means the record is not among the shown rows.
		throw new AssertionError("no row for recharge " + goldRechargeLogID);
	}

	private static String dialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog shows, so polling callers keep waiting instead of matching an old
		// dialog's text.
		if (d == null || !d.isShowing()) {
			return null;
		}
		// The message is read from the platform's standard message view; dialogs without one also
		// give null.
		TextView m = d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View v) {
		// Each click settles the looper before the test goes on.
		TestSupport.click(v);
		TestSupport.settle();
	}
}
