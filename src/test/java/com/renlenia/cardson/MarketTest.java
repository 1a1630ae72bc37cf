/*
 * Drives the app's second-hand market screens under Robolectric the way a user would. Each test
 * logs in through TestSupport, taps views and waits with idleUntil for the stub server's answers.
 * It then checks the screens and also the rows in the server's in-memory store, which every test
 * reads and several change. The private helpers at the bottom find a list row by trade ID and walk
 * view trees for text, clickable ancestors and edit fields. click zeroes the app's tap timer so
 * that taps made in quick succession all register.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.entity.MemberCard;
import com.renlenia.cardson.entity.SecondCard;
import com.renlenia.cardson.entity.SecondCardType;
import com.renlenia.cardson.util.ClickEffectUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;

/**
 * The second-hand market: browse and search, a card's detail (buy, reject), and selling a card. The seller is
 * 13900139301 and the buyer 13900139302 of seed-trade.json; trade 1301 is open, 1302 open, 1303 named to the buyer.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * Mobile numbers used to log in as each party; SELLER's number is also what the call intent
	 * from the seller's phone row must dial.
	 */
	private static final String SELLER = "13900139301";
	private static final String BUYER = "13900139302";

	@Test
	public void marketTabAndSearchListTheCardsOnSale() throws Exception {
		MainActivity main = TestSupport.startAsMember(BUYER);
		// openMarket returns only after trade 1302 is listed, so the order checks below run
		// against a loaded list.
		ListView list = openMarket(main);
		// the card named to this buyer comes first, marked as offered to him
		assertTrue(row(list, 1304) >= 0 && row(list, 1304) < row(list, 1302));
		// The item's type, not its view, is what marks the offer to a named buyer; the special
		// type is expected for 1304.
		assertEquals(SecondCardType.SECOND_CARD_TYPE_SPECIAL,
				((SecondCard) list.getAdapter().getItem(row(list, 1304))).getType());
		// getView with a null convertView builds a fresh row view, so the text check does not
		// depend on which rows are laid out on screen.
		assertTrue(hasText(list.getAdapter().getView(row(list, 1302), null, list), "丝丝美发次卡"));

		click(main.findViewById(R.id.market), R.id.marketsearch);
		// Robolectric records the started activity instead of running it, so the search page is
		// checked only through its intent and the result page is built by hand below.
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The "from" extra tells the search page which list it is searching.
		assertEquals("secondcard", search.getBundleExtra("bundle").getString("from"));
		// what the search page hands on for the keyword typed
		Bundle b = new Bundle();
		b.putString("shoptypeid", "");
		b.putString("keyword", "美发");
		// setup() takes the activity through create, start and resume, so it sends its query then;
		// the results come back asynchronously.
		final SearchSecondCardResultActivity result = Robolectric.buildActivity(SearchSecondCardResultActivity.class,
				new Intent(main, SearchSecondCardResultActivity.class).putExtra("bundle", b)).setup().get();
		final ListView found = ((PullToRefreshListView) result.findViewById(R.id.pullrefreshview)).getRefreshableView();
		TestSupport.idleUntil("search results", () -> row(found, 1302) >= 0);
		// These negative checks come after the wait for 1302, so they run on a loaded result list
		// and are not passing on an empty one.
		assertTrue(row(found, 1301) < 0);
		assertTrue(row(found, 1304) < 0);

		// Only the keyword is replaced; the first result screen has already run its query.
		b.putString("keyword", "游泳");
		final SearchSecondCardResultActivity none = Robolectric.buildActivity(SearchSecondCardResultActivity.class,
				new Intent(main, SearchSecondCardResultActivity.class).putExtra("bundle", b)).setup().get();
		// isShown is true only when the no-data layout and all its ancestors are visible.
		TestSupport.idleUntil("no result", () -> none.findViewById(R.id.loadnodatalayout).isShown());
		// The prompt quotes the keyword that was searched.
		assertEquals("没有找到与“游泳”相关的结果", text(none, R.id.prompt2));
	}

	@Test
	public void buyFromTheMarketAndGetTheCardOnceItIsPaid() throws Exception {
		MainActivity main = TestSupport.startAsMember(BUYER);
		// openDetail returns once the price prefix is visible, which is taken as the sign that the
		// trade's detail has loaded.
		final SecondCardDetailActivity detail = openDetail(main, 1301);
		assertEquals("赵一帆", text(detail.getWindow().getDecorView(), R.id.salemembernameview));
		// Trade 1301 is not named to this buyer, so the reject button stays hidden; compare trade
		// 1303 in namedBuyerRejectsTheOffer.
		assertFalse(detail.findViewById(R.id.rejectbtnlayout).isShown());
		click(detail.getWindow().getDecorView(), R.id.opencardbtn);
		final OpenSecondCardConfirmActivity confirm = TestSupport.awaitStarted(OpenSecondCardConfirmActivity.class);
		final ListView modes = (ListView) confirm.findViewById(R.id.slidlistview);
		// The pay channels load asynchronously; paying before the adapter has rows would skip the
		// channel list.
		TestSupport.idleUntil("pay channels", () -> modes.getAdapter() != null && modes.getAdapter().getCount() > 0);
		assertTrue(hasText(confirm.findViewById(R.id.membercardlayout), "260.00元"));
		click(confirm.getWindow().getDecorView(), R.id.paybtn);
		// A one-element array lets the lambda hand out the order it finds, since a lambda may
		// capture only effectively final locals.
		final JSONObject[] order = new JSONObject[1];
		TestSupport.idleUntil("order", () -> (order[0] = TestSupport.server().store.find("payOrders", "TradeID", 1301)) != null);
		// The order is created with Status 0, before any payment is recorded.
		assertEquals(0, order[0].getInt("Status"));

		// The payment itself is not driven through screens; markPaid is called on the store with
		// the order's PayOrderID, and the card should move to the buyer after that.
		OrderApi.markPaid(TestSupport.server().store, order[0].getLong("PayOrderID"));
		// The bottom tabs are found by their view tags, not by id.
		main.getWindow().getDecorView().findViewWithTag("card").performClick();
		final View cards = main.findViewById(R.id.card);
		TestSupport.idleUntil("card on the buyer's cards tab", () -> hasText(cards, "西湖小厨储值卡"));
		JSONObject card = TestSupport.server().store.find("memberCards", "MemberCardID", "1311");
		// Card 1311 now carries the buyer's member ID (1302) and Status 1, the status a card has
		// when it is not on sale.
		assertEquals(1302, card.getInt("MemberID"));
		assertEquals(1, card.getInt("Status"));
		// No card 1311 may remain among member 1301's cards after the sale.
		assertTrue(TestSupport.server().store.where("memberCards", "MemberID", 1301).stream()
				.noneMatch(c -> "1311".equals(c.optString("MemberCardID"))));
		// sold: no longer on the market
		main.getWindow().getDecorView().findViewWithTag("market").performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.market).findViewById(R.id.pullrefreshview))
				.getRefreshableView();
		// Waiting for 1302 as well shows that the list has reloaded, so the missing 1301 is not
		// just an empty list.
		TestSupport.idleUntil("sold card off the market", () -> row(list, 1302) >= 0 && row(list, 1301) < 0);
	}

	@Test
	public void namedBuyerRejectsTheOffer() throws Exception {
		MainActivity main = TestSupport.startAsMember(BUYER);
		// Trade 1303 is named to this buyer, which is why the reject button is expected further
		// down.
		final SecondCardDetailActivity detail = openDetail(main, 1303);
		// the buyer keeps it among his favourites and calls the seller
		click(detail.getWindow().getDecorView(), R.id.favouriteview);
		// A size of exactly 1 also rules out a duplicate favourite row.
		TestSupport.idleUntil("favourite", () -> TestSupport.server().store.where("favourites", "ObjectID", "1303").size() == 1);
		click(detail.getWindow().getDecorView(), R.id.sellermobilelayout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call is started from the detail activity, so its shadow holds the intent.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + SELLER, call.getDataString());

		assertTrue(detail.findViewById(R.id.rejectbtnlayout).isShown());
		click(detail.getWindow().getDecorView(), R.id.rejectbtnlayout);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(hasText(confirm.getWindow().getDecorView(), "确定要拒绝此次转让吗？"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A rejected trade ends with TradeStatus 3 in the store.
		TestSupport.idleUntil("rejected", () -> TestSupport.server().store.find("trades", "TradeID", 1303)
				.getInt("TradeStatus") == 3);
		TestSupport.idleUntil("detail closed", () -> detail.isFinishing());
		// The toast uses its own layout, so its text is read from the R.id.message view inside it.
		assertEquals("已拒绝", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		// The card of the rejected trade is back at Status 1, against Status 2 while a card is on
		// sale (see sellACardToANamedBuyer).
		assertEquals(1, TestSupport.server().store.find("memberCards", "MemberCardID", "1313").getInt("Status"));
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.market).findViewById(R.id.pullrefreshview))
				.getRefreshableView();
		assertTrue(row(list, 1303) < 0);
	}

	@Test
	public void sellACardToANamedBuyer() throws Exception {
		MainActivity main = TestSupport.startAsMember(SELLER);
		main.getWindow().getDecorView().findViewWithTag("card").performClick();
		final ListView cards = ((PullToRefreshListView) main.findViewById(R.id.card).findViewById(R.id.pullrefreshview))
				.getRefreshableView();
		// The lambda records the matching position in this array because it cannot assign a local.
		final int[] at = {-1};
		TestSupport.idleUntil("the card on the cards tab", () -> {
			for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getCount(); i++) {
				Object item = cards.getAdapter().getItem(i);
				// Each pass keeps the last position holding card 1314 and leaves -1 until one is
				// found.
				at[0] = item instanceof MemberCard && ((MemberCard) item).getCardId() == 1314 ? i : at[0];
			}
			return at[0] >= 0;
		});
		cards.performItemClick(null, at[0], 0);
		final MemberCardDetailActivity detail = TestSupport.awaitStarted(MemberCardDetailActivity.class);
		// The transfer entry is found by its text; clickable climbs from that text to the nearest
		// tappable ancestor.
		TestSupport.idleUntil("the card's detail", () -> clickable(detail.getWindow().getDecorView(), "转让此卡") != null);
		clickable(detail.getWindow().getDecorView(), "转让此卡").performClick();
		final CardTransferActivity transfer = TestSupport.awaitStarted(CardTransferActivity.class);
		EditText price = (EditText) transfer.findViewById(R.id.salecountcontent);
		// 0.5 is below the 1 yuan minimum, so "next" shows the toast and stays on this screen.
		price.setText("0.5");
		transfer.findViewById(R.id.nextbtn).performClick();
		assertEquals("转让价格不能低于1元",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		price.setText("150");
		((EditText) transfer.findViewById(R.id.messagecontent)).setText("用不完了");
		((android.widget.CheckBox) transfer.findViewById(R.id.savephonecheck)).setChecked(true);

		// Naming a buyer opens a dialog with a phone field; the app then shows the buyer's name
		// for that number.
		transfer.findViewById(R.id.sureBuyerLayout).performClick();
		AlertDialog phone = (AlertDialog) ShadowDialog.getLatestDialog();
		// editText takes the first EditText in the dialog's view tree.
		editText(phone.getWindow().getDecorView()).setText(BUYER);
		phone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("buyer named", () -> "钱晓东".equals(text(transfer, R.id.tvsurebuyer)));

		transfer.findViewById(R.id.nextbtn).performClick();
		final MemberBankListActivity banks = TestSupport.awaitStarted(MemberBankListActivity.class);
		final ListView bankList = (ListView) banks.findViewById(R.id.slidlistview);
		TestSupport.idleUntil("payout accounts", () -> bankList.getAdapter() != null && bankList.getAdapter().getCount() > 0);
		// The first payout account is chosen, and a freshly built row view is passed as the
		// clicked view.
		bankList.performItemClick(bankList.getAdapter().getView(0, null, bankList), 0, 0);
		final CardConfirmTransferActivity confirm = TestSupport.awaitStarted(CardConfirmTransferActivity.class);
		// The confirm screen shows the price of 150 formatted as "150.00".
		assertTrue(hasText(confirm.findViewById(R.id.membercardtransferconfirmlayout), "150.00"));
		assertTrue(hasText(confirm.findViewById(R.id.membercardtransferconfirmlayout), BUYER));
		confirm.findViewById(R.id.confirmtransferbtn).performClick();
		// The trade row for card 1314 appears only once the confirmation reaches the server.
		TestSupport.idleUntil("put on sale", () -> TestSupport.server().store.find("trades", "MemberCardID", "1314") != null);
		// settle lets the success dialog, which follows the server's answer, be shown before it is
		// read.
		TestSupport.settle();
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提交成功", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
		done.dismiss();
		// Dismissing the success dialog closes both the confirm screen and the transfer screen.
		TestSupport.idleUntil("transfer screens closed", () -> confirm.isFinishing() && transfer.isFinishing());

		JSONObject trade = TestSupport.server().store.find("trades", "MemberCardID", "1314");
		// TradePrice is a double, hence the delta.
		assertEquals(150, trade.getDouble("TradePrice"), 0.001);
		assertEquals(BUYER, trade.getString("BuyerMobile"));
		assertEquals("用不完了", trade.getString("SaleMessage"));
		assertEquals(1, trade.getInt("ShowMemberMobile"));
		// Status 2 marks the card as on sale, against 1 for a card that is held normally.
		assertEquals(2, TestSupport.server().store.find("memberCards", "MemberCardID", "1314").getInt("Status"));
	}

	@Test
	public void priceAboveTheCardsValueIsRefused() throws Exception {
		MainActivity main = TestSupport.startAsMember(SELLER);
		// The card's balance is 100, and the price set below (150) is above it.
		MemberCard card = memberCard(1315, 100);
		// The payout account is copied field by field from the seeded bank row with ID 1301.
		JSONObject account = TestSupport.server().store.find("memberBanks", "ID", 1301);
		MemberBank bank = new MemberBank();
		bank.setBankName(account.getString("BankName"));
		bank.setBranchBankName(account.getString("BranchBankName"));
		bank.setCardNo(account.getString("CardNo"));
		bank.setOwnerName(account.getString("OwnerName"));
		bank.setIdentityNum(account.getString("IdentityNum"));
		bank.setIdTypeID(account.getString("IdTypeID"));
		// what the payout account list hands on (MemberBankListActivity.onItemClick)
		Bundle b = new Bundle();
		b.putSerializable("card", card);
		b.putSerializable("memberbank", bank);
		b.putString("messageEditText", "");
		// 150 > 100 triggers the refusal; the message shows the balance as "100.0", the double's
		// default string form.
		b.putString("saleAmountEditText", "150");
		b.putString("isShowMemberMobile", "0");
		b.putString("buyerPhone", "");
		b.putString("from", "bank");
		// Built directly, so the card, account and form values come only from this bundle and no
		// earlier screen runs.
		CardConfirmTransferActivity confirm = Robolectric.buildActivity(CardConfirmTransferActivity.class,
				new Intent(main, CardConfirmTransferActivity.class).putExtra("bundle", b)).setup().get();
		confirm.findViewById(R.id.confirmtransferbtn).performClick();
		// Waits for a dialog that has the standard message view, the refusal being an AlertDialog
		// with a message.
		TestSupport.idleUntil("refused", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
		AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(hasText(refused.getWindow().getDecorView(), "转让提示"));
		assertEquals("转让价格不能高于此卡的价值（100.0元）",
				((TextView) refused.findViewById(android.R.id.message)).getText().toString());
		// The refusal creates no trade, and the card keeps Status 1 as a card not on sale.
		assertEquals(null, TestSupport.server().store.find("trades", "MemberCardID", "1315"));
		assertEquals(1, TestSupport.server().store.find("memberCards", "MemberCardID", "1315").getInt("Status"));
	}

	/** Opens the market tab and waits for its list. */
	private static ListView openMarket(MainActivity main) {
		main.getWindow().getDecorView().findViewWithTag("market").performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.market).findViewById(R.id.pullrefreshview))
				.getRefreshableView();
		// Seeded trade 1302 serves as the sign that the list has loaded; every caller expects it
		// to be on sale.
		TestSupport.idleUntil("market list", () -> row(list, 1302) >= 0);
		return list;
	}

	/** Taps the trade's row on the market tab and shows its detail once loaded. */
	private static SecondCardDetailActivity openDetail(MainActivity main, int tradeId) {
		ListView list = openMarket(main);
		int pos = row(list, tradeId);
		// The row's position is passed as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		final SecondCardDetailActivity detail = TestSupport.awaitStarted(SecondCardDetailActivity.class);
		// The price prefix becomes visible only when the detail is filled, so it serves as the
		// load signal.
		TestSupport.idleUntil("detail", () -> detail.findViewById(R.id.priceprefix).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Builds a card only in memory, with the given ID and balance and fixed name, type, discount
	 * and status; nothing is written to the store.
	 */
	private static MemberCard memberCard(long cardId, double money) {
		MemberCard card = new MemberCard();
		card.setCardId(cardId);
		card.setCardName("西湖小厨储值卡");
		card.setCardTypeID(1);
		card.setRemainedMoney(money);
		card.setDiscount("8.3");
		card.setCardStatus(1);
		return card;
	}

	/** The list position of the trade's row, or -1. */
	private static int row(ListView list, int tradeId) {
		// Before the first load the adapter is null; returning -1 lets idleUntil keep polling.
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not SecondCard are skipped, so only trade rows can match.
			if (item instanceof SecondCard && ((SecondCard) item).getTradeID() == tradeId) {
				return i;
			}
		}
		return -1;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// A missing id yields null from findViewById, and getText then throws a
		// NullPointerException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The tappable row that shows the text, or null. */
	private static View clickable(View v, String s) {
		// The whole text must equal s, unlike hasText; the climb returns null when no ancestor up
		// to the root is clickable.
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			while (v != null && !v.isClickable()) {
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			return v;
		}
		// Searches depth-first in child order and returns the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = clickable(((ViewGroup) v).getChildAt(i), s);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// Depth-first; returns null when the tree has no EditText.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static boolean hasText(View v, String s) {
		// Matches any TextView whose text contains s, so a substring such as "150.00" is enough.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), s)) {
				return true;
			}
		}
		return false;
	}

	/** A tap as the user makes it: the app drops a click within a second of the one before. */
	private static void click(View root, int id) throws Exception {
		// lastClickTime is a private static on ClickEffectUtil; zeroing it by reflection makes
		// this tap look far from the last one.
		java.lang.reflect.Field f = ClickEffectUtil.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.set(null, 0L);
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		// performClick is true only when a click listener handled the tap, so a view with no
		// listener fails here.
		assertTrue(v.performClick());
		// settle runs the work the tap posted before the caller checks anything.
		TestSupport.settle();
	}
}
