/*
 * Drives the card screens under Robolectric against the stub server. The flows are a card's
 * detail, paying at one of its shops with the pay password, its records and comments, its shops
 * and face photo, opening a card with a secure code, cancelling a sale and deleting a card. Tests
 * click views, wait with TestSupport.idleUntil, then check both the screens and the server store.
 * keep copies the rows named by CHANGED before each test; restore removes those tables' matching
 * rows and inserts the copies after it. The static helpers openCard, row, cardRow and position are
 * also used by MoneyTest to reach a card's detail.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.notification.StaticNotification;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** My cards: a card's detail, paying at its shop, its shops, records and comment, a secure code, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

	/** What these tests change on the server: table, its id key, and the rows (key = value) kept. */
	static final Object[][] CHANGED = {{"memberCards", "MemberCardID", "MemberID", 2},
			{"payRecords", "payOrderID", "MemberID", 2}, {"comments", "ID", "ParentID", 901},
			{"secureCodes", "Code", "Code", "KS20260001"}};

	/**
	 * One list per CHANGED entry, in the same order, holding copies of the rows kept.
	 */
	private final List<List<JSONObject>> kept = new ArrayList<List<JSONObject>>();

	@Before
	public void keep() throws Exception {
		// the record screen's arrow bounces for ever: frames run only as the clock is moved on
		ShadowChoreographer.setPaused(true);
		// Each entry reads as {table, id key, column, value}. Rows whose column equals the value
		// are kept, and the id key is used when they are inserted back.
		for (Object[] t : CHANGED) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : TestSupport.server().store.where((String) t[0], (String) t[2], t[3])) {
				// Rows are copied through their JSON text, so changes a test makes to the store's
				// row objects do not reach the kept copies.
				rows.add(new JSONObject(row.toString()));
			}
			kept.add(rows);
		}
	}

	/** Gives the server back the seed's state, for the other tests of this JVM. */
	@After
	public void restore() throws Exception {
		for (int i = 0; i < CHANGED.length; i++) {
			// Every row matching the column and value is removed first, including rows the test
			// added; then the copies are inserted under the entry's id key.
			TestSupport.server().store.remove((String) CHANGED[i][0], (String) CHANGED[i][2], CHANGED[i][3]);
			for (JSONObject row : kept.get(i)) {
				TestSupport.server().store.insert((String) CHANGED[i][0], (String) CHANGED[i][1], row);
			}
		}
	}

	@Test
	public void payAtTheCardsShopWithThePayPassword() throws Exception {
		// This is the live store row, read again after paying, so its CardMoney shows what the
		// server deducted.
		JSONObject card = card("9001");
		double before = card.getDouble("CardMoney");
		MemberCardDetailActivity detail = openCard(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE), "9001");
		assertTrue(TestSupport.texts(detail.findViewById(R.id.membercardlayout)).contains(money(before) + "元"));
		// A card with money left shows no delete button.
		assertEquals(View.GONE, detail.findViewById(R.id.deleteview).getVisibility());

		click(detail, R.id.paybtn);
		CardShopsSelectActivity select = TestSupport.awaitStarted(CardShopsSelectActivity.class);
		ListView shops = (ListView) select.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("the card's shops", () -> shops.getAdapter().getCount() > 0);
		assertTrue(TestSupport.texts(shops).contains("西湖小厨"));
		// The first shop in the list is chosen.
		shops.performItemClick(null, 0, 0);
		PayInputActivity input = TestSupport.awaitStarted(PayInputActivity.class);
		((EditText) input.findViewById(R.id.inputedit)).setText("1000");
		// 1000 is refused with the pay_money_less_text toast before 20.5 is typed and accepted.
		click(input, R.id.inputbtn);
		assertEquals(input.getString(R.string.pay_money_less_text), latestResultToast());
		((EditText) input.findViewById(R.id.inputedit)).setText("20.5");
		click(input, R.id.inputbtn);
		PayConfirmActivity confirm = TestSupport.awaitStarted(PayConfirmActivity.class);
		assertTrue(TestSupport.texts(confirm.findViewById(R.id.costvalue)).contains("20.50元"));
		click(confirm, R.id.confirmbtn);
		PayPasswordInputActivity password = TestSupport.awaitStarted(PayPasswordInputActivity.class);

		// 135791 is refused with a dialog and leaves the balance unchanged. The dialog is
		// dismissed before the right password, 135790, is typed on the same screen.
		typePayPassword(password, "135791");
		click(password, R.id.paypwdsubmit);
		TestSupport.idleUntil("refusal", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付密码错误"));
		assertEquals(before, card.getDouble("CardMoney"), 0.001);
		ShadowDialog.getLatestDialog().dismiss();

		typePayPassword(password, "135790");
		click(password, R.id.paypwdsubmit);
		PayRecordDetailActivity record = TestSupport.awaitStarted(PayRecordDetailActivity.class);
		TestSupport.idleUntil("the new record", () -> TestSupport.texts(record.getWindow().getDecorView()).contains("西湖小厨"));
		assertTrue(TestSupport.texts(record.findViewById(R.id.uipaydetaillayout)).contains("20.50元"));
		// The balance drops by exactly 20.50, for example from 100.00 to 79.50. The password
		// screen finishes, and the detail later shows the new balance.
		assertEquals(before - 20.5, card.getDouble("CardMoney"), 0.001);
		assertTrue(password.isFinishing());
		TestSupport.idleUntil("the new balance", () -> TestSupport.texts(detail.findViewById(R.id.membercardlayout))
				.contains(money(before - 20.5) + "元"));
	}

	@Test
	public void browseTheCardsRecordsAndReplyToAComment() throws Exception {
		MemberCardDetailActivity detail = openCard(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE), "9004");
		// The records row of card 9004 opens the record list; its first record carries the seed's
		// comment and the reply to it.
		click(row(detail, R.id.membercardlayout, detail.getString(R.string.member_card_pay_record_text)));
		PayRecordActivity records = TestSupport.awaitStarted(PayRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("records", () -> list.getAdapter().getCount() > 0);
		assertTrue(TestSupport.texts(list).contains("1次"));
		list.performItemClick(null, 0, 0);
		PayRecordDetailActivity record = TestSupport.awaitStarted(PayRecordDetailActivity.class);
		View comment = record.findViewById(R.id.myCommentLayoutContainer);
		TestSupport.idleUntil("my comment", () -> TestSupport.texts(comment).contains("剪得很满意"));
		assertTrue(TestSupport.texts(comment).contains("谢谢您的认可"));
		// Opening the record leaves MemberIsRead of payRecords row 8101 at 0 on the server.
		assertEquals(0, TestSupport.server().store.find("payRecords", "payOrderID", 8101).getInt("MemberIsRead"));

		EditText reply = (EditText) record.findViewById(R.id.commentcontent);
		reply.setText("太短了");
		// The short reply is refused with comment_content_length_less and nothing is stored, so
		// parent 901 still has one comment; the longer reply is stored as the second.
		click(record, R.id.commentbtn);
		assertEquals(record.getString(R.string.comment_content_length_less), latestResultToast());
		assertEquals(1, TestSupport.server().store.where("comments", "ParentID", 901).size());
		reply.setText("下次还找这位发型师，谢谢！");
		click(record, R.id.commentbtn);
		TestSupport.idleUntil("my reply", () -> TestSupport.texts(comment).contains("下次还找这位发型师"));
		TestSupport.idleUntil("the reply on the server",
				() -> TestSupport.server().store.where("comments", "ParentID", 901).size() == 2);
	}

	@Test
	public void recordsStillLoadWhenTheMemberLeavesBeforeTheyCome() throws Exception {
		TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		StubServer server = TestSupport.server();
		final CountDownLatch left = new CountDownLatch(1);
		// hold keeps the server's records request waiting until left is counted down, and returns
		// the route it replaced so that finally can put it back.
		final StubServer.Route records = TestSupport.hold("/cards/getUserCardPayRecords", left);
		try {
			Bundle b = new Bundle();
			b.putString("membercardid", "9004");
			ActivityController<PayRecordActivity> screen = Robolectric.buildActivity(PayRecordActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), PayRecordActivity.class).putExtra("bundle", b)).setup();
			// The screen is paused and stopped while its request is still held. Only then is the
			// answer let through, and the screen resumes to receive it.
			screen.pause().stop();
			left.countDown();
			screen.restart().resume();
			ListView list = (ListView) screen.get().findViewById(R.id.slidlistview);
			TestSupport.idleUntil("records", () -> list.getAdapter().getCount() > 0);
		} finally {
			// Counting down again does nothing when the latch is already at zero, and it releases
			// the held request if the test failed before the earlier countDown.
			left.countDown();
			// Puts the original route back for the other tests of this JVM.
			server.route("/cards/getUserCardPayRecords", records);
		}
	}

	@Test
	public void openACardWithASecureCodeOnce() throws Exception {
		// The member's cards before opening, used to pick out the new card afterwards.
		List<JSONObject> before = TestSupport.server().store.where("memberCards", "MemberID", 2);
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 1);
		click(main.findViewById(R.id.securebtn));
		SecureOpenCardActivity secure = TestSupport.awaitStarted(SecureOpenCardActivity.class);
		// An empty code is refused with prompt_secure_card_null.
		click(secure, R.id.inputbtn);
		assertEquals(secure.getString(R.string.prompt_secure_card_null), latestResultToast());
		((EditText) secure.findViewById(R.id.inputedit)).setText(" KS20260001 ");
		// The code is typed with spaces around it and is still accepted.
		click(secure, R.id.inputbtn);
		TestSupport.idleUntil("the card opened", secure::isFinishing);
		List<JSONObject> now = TestSupport.server().store.where("memberCards", "MemberID", 2);
		// JSONObject does not override equals, so removeAll drops the same row objects that were
		// present before; what is left is the card just opened, with 600 in CardMoney.
		now.removeAll(before);
		assertEquals(1, now.size());
		JSONObject opened = now.get(0);
		assertEquals(600, opened.getDouble("CardMoney"), 0.001);
		// The new card must also appear on the cards tab.
		cardRow(main, opened.getString("MemberCardID"));

		click(main.findViewById(R.id.securebtn));
		SecureOpenCardActivity again = TestSupport.awaitStarted(SecureOpenCardActivity.class);
		((EditText) again.findViewById(R.id.inputedit)).setText("KS20260001");
		// The same code a second time is refused with prompt_secure_card_has_used, and the screen
		// stays open.
		click(again, R.id.inputbtn);
		TestSupport.idleUntil("refusal", () -> again.getString(R.string.prompt_secure_card_has_used).equals(latestResultToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void deleteAUsedUpCard() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		MemberCardDetailActivity detail = openCard(main, "9002");
		// Card 9002 offers the delete view. After confirming, the detail finishes, the card's row
		// leaves the store, and the cards tab stops listing it.
		click(detail, R.id.deleteview);
		confirm();
		TestSupport.idleUntil("deleted", detail::isFinishing);
		assertNull(card("9002"));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullrefreshview)).getRefreshableView();
		TestSupport.idleUntil("gone from the cards tab", () -> position(list, "9002") < 0);
	}

	@Test
	public void cancelASaleWithThePayPassword() throws Exception {
		MemberCardDetailActivity detail = openCard(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE), "9003");
		// Card 9003 starts at Status 2 and shows the cancel-sale bar.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.stickycancelsalelayout).getVisibility());
		click(detail, R.id.cancelbtnlayout);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(ask.getWindow().getDecorView()).contains("取消出售需要验证支付密码，请输入支付密码"));
		((EditText) find(ask.getWindow().getDecorView(), EditText.class)).setText("000000");
		// 000000 is refused: a new dialog with the wrong-password text replaces the one that
		// asked, and the status stays 2.
		confirm();
		TestSupport.idleUntil("refusal", () -> ShadowDialog.getLatestDialog() != ask);
		assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付密码错误"));
		assertEquals(2, card("9003").getInt("Status"));
		ShadowDialog.getLatestDialog().dismiss();

		click(detail, R.id.cancelbtnlayout);
		((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("135790");
		// With 135790 the card returns to Status 1; the cancel bar hides and the pay button is
		// shown again.
		confirm();
		TestSupport.idleUntil("back from sale", () -> detail.findViewById(R.id.stickycancelsalelayout).getVisibility() == View.GONE
				&& detail.findViewById(R.id.paybtn).getVisibility() == View.VISIBLE);
		assertEquals(1, card("9003").getInt("Status"));
		// the pay password travels in the request's body, not in its address
		assertFalse(TestSupport.server().queries.get("/trade/unsale").contains("135790"));
	}

	@Test
	public void seeTheCardsShopsAndItsFacePhoto() throws Exception {
		MemberCardDetailActivity detail = openCard(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE), "9004");
		// The shops row sits in the shop info table, not the card table; the list must show a
		// shop's name, address and phone.
		click(row(detail, R.id.shopinfouilayout, detail.getString(R.string.card_shops_text)));
		CardShopsListActivity shops = TestSupport.awaitStarted(CardShopsListActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("the card's shops", () -> list.getAdapter().getCount() > 0);
		String shown = TestSupport.texts(list);
		assertTrue(shown, shown.contains("丝丝美发") && shown.contains("解放路8号") && shown.contains("0571-88880002"));

		// The certificate row opens the face photo, and tapping the photo closes that screen.
		click(row(detail, R.id.membercardlayout, detail.getString(R.string.member_card_certificate_text)));
		MemberFaceCardActivity face = TestSupport.awaitStarted(MemberFaceCardActivity.class);
		ImageView photo = (ImageView) face.findViewById(R.id.faceimage);
		TestSupport.idleUntil("the photo", () -> photo.getDrawable() != null);
		click(photo);
		assertTrue(face.isFinishing());
	}

	@Test
	public void theCardsTabShowsTheCardsPictureFromTheServer() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 1);
		ListView list = cardRow(main, "9001");
		// getView with a null convertView builds a fresh row for the card, and that row's image
		// view then receives the downloaded picture.
		ImageView picture = (ImageView) list.getAdapter().getView(position(list, "9001"), null, list)
				.findViewById(R.id.cardimage);
		// The picture counts as loaded once it is a bitmap not made from the card_default
		// resource.
		TestSupport.idleUntil("the card's picture", () -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& org.robolectric.Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.card_default);
	}

	@Test
	public void theDetailAndTheShopsStillLoadWhenTheUserLeftWhileTheyLoaded() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.clickTab(main, 1);
		ListView list = cardRow(main, "9004");
		list.performItemClick(null, position(list, "9004"), 0);
		MemberCardDetailActivity detail = TestSupport.awaitStarted(MemberCardDetailActivity.class);
		// a bill's pay status arrives before the detail does
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(StaticNotification.MESSAGE_BILL_PAY_STATUS));
		// The detail is paused, stopped and brought back before its data arrives, and it must
		// still fill its shop table afterwards.
		leaveAndComeBack(detail);
		TestSupport.idleUntil("the card's detail",
				() -> ((ViewGroup) detail.findViewById(R.id.shopinfouilayout)).getChildCount() > 0);

		click(row(detail, R.id.shopinfouilayout, detail.getString(R.string.card_shops_text)));
		CardShopsListActivity shops = TestSupport.awaitStarted(CardShopsListActivity.class);
		// The shops screen goes through the same leave-and-return before its list loads.
		leaveAndComeBack(shops);
		ListView shopList = (ListView) shops.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("the card's shops", () -> shopList.getAdapter().getCount() > 0);
	}

	private static void leaveAndComeBack(Activity a) {
		// Drives pause, stop, restart, start and resume through instrumentation, in the order
		// Android uses when a screen is left and reopened.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(a);
		host.callActivityOnStop(a);
		host.callActivityOnRestart(a);
		host.callActivityOnStart(a);
		host.callActivityOnResume(a);
	}

	/** Opens a card from the cards tab, as the user taps it, and waits for its detail from the server. */
	static MemberCardDetailActivity openCard(MainActivity main, String memberCardId) {
		// Tab 1 of the main screen is the cards tab.
		TestSupport.clickTab(main, 1);
		ListView list = cardRow(main, memberCardId);
		// The click goes to the card's adapter position as found by position, so the order of the
		// cards on the tab does not matter.
		list.performItemClick(null, position(list, memberCardId), 0);
		MemberCardDetailActivity detail = TestSupport.awaitStarted(MemberCardDetailActivity.class);
		// The shop info table gets children only once the card's detail has come from the server,
		// so that is the condition waited for.
		TestSupport.idleUntil("the card's detail",
				() -> ((ViewGroup) detail.findViewById(R.id.shopinfouilayout)).getChildCount() > 0);
		return detail;
	}

	/** Waits for the card on the cards tab and returns the tab's list. */
	static ListView cardRow(MainActivity main, String memberCardId) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullrefreshview)).getRefreshableView();
		// The tab's list loads from the server, so this polls until position finds the card.
		TestSupport.idleUntil("card " + memberCardId + " on the cards tab", () -> position(list, memberCardId) >= 0);
		return list;
	}

	static int position(ListView list, String memberCardId) {
		// The adapter is checked on every pass because it may still be null while the tab loads;
		// getCardId() + "" turns the id into text for the comparison.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof MemberCard && memberCardId.equals(((MemberCard) item).getCardId() + "")) {
				return i;
			}
		}
		// -1 means the card is not listed, or there is no adapter yet.
		return -1;
	}

	/** The row of a table that shows the text. */
	static View row(Activity a, int table, String text) {
		ViewGroup t = (ViewGroup) a.findViewById(table);
		// Only direct children are checked, and the first one whose texts contain the text is
		// returned.
		for (int i = 0; i < t.getChildCount(); i++) {
			if (TestSupport.texts(t.getChildAt(i)).contains(text)) {
				return t.getChildAt(i);
			}
		}
		// The failure message lists all texts of the table, to show which rows were there.
		throw new AssertionError("no row " + text + " in " + TestSupport.texts(t));
	}

	static JSONObject card(String memberCardId) {
		return TestSupport.server().store.find("memberCards", "MemberCardID", memberCardId);
	}

	static String money(double m) {
		// Two decimals, as the screens show balances: 400 becomes 400.00.
		return String.format("%.2f", m);
	}

	static void typePayPassword(PayPasswordInputActivity a, String digits) {
		GridView keys = (GridView) a.findViewById(R.id.gridview);
		for (char d : digits.toCharArray()) {
			// Keys sit at grid positions: 1 to 9 at positions 0 to 8, and 0 at position 10. For
			// example, 135790 taps 0, 2, 4, 6, 8, 10.
			keys.performItemClick(null, d == '0' ? 10 : d - '1', 0);
		}
	}

	/** The confirm button of the dialog shown last. */
	static void confirm() {
		// The latest dialog must be an AlertDialog; any other kind fails with ClassCastException.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static String latestResultToast() {
		// Null when no toast was shown; otherwise the toast view's texts with every | removed, so
		// they compare with a string resource.
		return ShadowToast.getLatestToast() == null ? null
				: TestSupport.texts(ShadowToast.getLatestToast().getView()).replace("|", "");
	}

	static View find(View v, Class<?> type) {
		// Depth-first and pre-order: the view itself, then each child's subtree in turn; null if
		// nothing matches.
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void click(View v) {
		// A missing view fails as an assertion here rather than inside TestSupport.click.
		assertNotNull(v);
		TestSupport.click(v);
	}
}
