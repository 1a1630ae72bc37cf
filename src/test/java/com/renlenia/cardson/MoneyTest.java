/*
 * Drives the app's money screens under Robolectric against the stub server, and checks both what
 * the screens show and the rows the server's store ends up with. Each test starts as the member of
 * TestSupport.MEMBER_MOBILE and walks a flow by clicking views and waiting with
 * TestSupport.idleUntil. It then asserts on the live store rows. keep snapshots the member, card
 * 9001 and the member's rows in four tables before each test, and restore writes them back after
 * it. The private helpers chain the common walks: claimFromCardDetail reaches the payout-account
 * list, chooseSeedAccount taps its first row, and fillAccount with pick completes the new-account
 * form through its picker screens.
 */
package com.renlenia.cardson;

import static com.renlenia.cardson.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.entity.MemberBank;
import com.renlenia.cardson.util.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Money: payout accounts, claiming or returning a card, withdrawing the cash-back, gift money. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * Card 9001 is used by the claim and return flows and is restored after each test; the return
	 * tests expect its money to be 420.50.
	 */
	private static final String CARD = "9001";
	/** The tables the tests change; the member's rows in them are kept and put back. */
	private static final String[] TABLES = {"memberBanks", "withdrawals", "cardClaims", "giftMoneys"};

	/**
	 * The stub server whose store the app talks to; the tests read and change its rows directly.
	 */
	private final StubServer server = TestSupport.server();
	/**
	 * For each table, the member's rows as they were before the test; restore puts exactly these
	 * back.
	 */
	private final Map<String, List<JSONObject>> kept = new HashMap<String, List<JSONObject>>();
	/**
	 * The member's row and the card's row as found in the store. The tests change them in place
	 * and expect the server to see it; aCardBeingReturnedCannotBeClaimed does this by setting the
	 * card's Status.
	 */
	private JSONObject member, card;
	/**
	 * The three fields the tests may change on those two rows, kept for restore; opt yields null
	 * when a field was absent.
	 */
	private Object carried, status, gotTime;

	@Before
	public void keep() {
		// The member is found by mobile number and the card by its id; these rows must exist in
		// the seed, or the opt calls below fail before any test runs.
		member = server.store.find("members", "Mobile", TestSupport.MEMBER_MOBILE);
		card = server.store.find("memberCards", "MemberCardID", CARD);
		carried = member.opt("CarriedMoney");
		status = card.opt("Status");
		gotTime = card.opt("GetCardTime");
		for (String t : TABLES) {
			// Rows are matched on the member's ID value. restore later removes every row carrying
			// that value and inserts these, so rows a test added disappear and rows it deleted
			// come back.
			kept.put(t, server.store.where(t, "MemberID", member.opt("ID")));
		}
	}

	/** Gives the member, the card and the tables back the state they had before the test, for the other tests of this JVM. */
	@After
	public void restore() throws Exception {
		// In org.json, put with a null value removes the key, so a field that was absent before
		// the test is absent again.
		member.put("CarriedMoney", carried);
		card.put("Status", status);
		card.put("GetCardTime", gotTime);
		for (String t : TABLES) {
			// Removal comes first, so reinserting the kept rows cannot duplicate them; the second
			// argument of insert names the row's id field.
			server.store.remove(t, "MemberID", member.opt("ID"));
			for (JSONObject row : kept.get(t)) {
				server.store.insert(t, "ID", row);
			}
		}
	}

	@Test
	public void addBankAndAlipayAccountsThenDeleteOne() throws Exception {
		// The list already holds one account before anything is added, the seed's own, so every
		// later count is one plus the accounts added.
		MemberBankListActivity list = claimFromCardDetail();
		awaitAccounts(list, 1);

		click(list.findViewById(R.id.footnewbanklayout));
		MemberBankNewActivity form = TestSupport.awaitStarted(MemberBankNewActivity.class);
		fillAccount(form, "中国工商银行", "6222020200112233", "330106199005201234");
		click(form.findViewById(R.id.newbankbtn));
		// The first ID number is refused on the form with a toast and nothing reaches memberBanks;
		// the number typed next differs only in its last digit and is accepted.
		assertEquals("身份证号码格式不正确", toast());
		assertNull(account("6222020200112233"));

		type(form, R.id.newbankmemberidedit, "330106199005201233");
		click(form.findViewById(R.id.newbankbtn));
		// Saving reaches the server asynchronously, so the store is polled until the row appears
		// instead of being checked at once.
		TestSupport.idleUntil("bank account stored", () -> account("6222020200112233") != null);
		assertEquals("中国工商银行", account("6222020200112233").getString("BankName"));
		// IdTypeID "1" is what the form stores for the 身份证 choice picked in fillAccount.
		assertEquals("1", account("6222020200112233").getString("IdTypeID"));
		// the claim goes on with the new account
		TestSupport.awaitStarted(CardClaimsConfigureActivity.class);

		// The account list opened by claimFromCardDetail is still alive behind the claim screen,
		// so its footer is clicked again to reach the second form.
		click(list.findViewById(R.id.footnewzhifubaolayout));
		MemberAlipayNewActivity alipay = TestSupport.awaitStarted(MemberAlipayNewActivity.class);
		type(alipay, R.id.newbanknumberedit, "zhangxm@example.com");
		type(alipay, R.id.newbankmemberedit, "张晓明");
		type(alipay, R.id.newbankmemberidedit, "110101198001014564");
		click(alipay.findViewById(R.id.newbankbtn));
		TestSupport.idleUntil("alipay account stored", () -> account("zhangxm@example.com") != null);
		assertEquals("支付宝", account("zhangxm@example.com").getString("BankName"));
		// Three rows: the seed account plus the two just added.
		awaitAccounts(list, 3);
		assertTrue(shown(list).contains("6222020200112233"));
		assertTrue(shown(list).contains("zhangxm@example.com"));

		// the row's delete handle, as a swipe shows it
		click(row(list, "zhangxm@example.com").findViewById(R.id.holder));
		// Deleting removes the row from the store; the list then shows two accounts again, the
		// seed account and the bank card added above.
		TestSupport.idleUntil("account deleted", () -> account("zhangxm@example.com") == null);
		awaitAccounts(list, 2);
		assertFalse(shown(list).contains("zhangxm@example.com"));
	}

	@Test
	public void theAccountListHearsThisAppsBroadcastsAlone() throws Exception {
		MemberBankListActivity list = claimFromCardDetail();
		int receivers = 0;
		// Each registered receiver whose class is nested in MemberBankListActivity is counted, and
		// its registration must carry RECEIVER_NOT_EXPORTED; the failure message is the receiver's
		// first action.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver.getClass().getEnclosingClass() == MemberBankListActivity.class) {
				receivers++;
				assertTrue(w.intentFilter.getAction(0), (w.flags & android.content.Context.RECEIVER_NOT_EXPORTED) != 0);
			}
		}
		// Exactly five such receivers are expected while the list is open; the screen is finished
		// afterwards.
		assertEquals(5, receivers);
		list.finish();
	}

	@Test
	public void claimCompensationWithAnAccount() throws Exception {
		// claimWithSeedAccount leaves the claim confirmation screen open with the seed account
		// chosen.
		CardClaimsConfigureActivity claim = claimWithSeedAccount();
		assertTrue(shown(claim).contains("6225880112345678"));
		// the card's own money left is claimed
		assertTrue(shown(claim).contains("420.5元(开卡420.5元"));
		click(claim.findViewById(R.id.newbankbtn));
		assertEquals("提交成功", awaitDialogMessage());
		// After the submit succeeds, the card's Status in the store is 4. One cardClaims row of
		// kind compensate holds the full 420.50 together with the seed account's bank and branch.
		assertEquals(4, card.getInt("Status"));
		JSONObject row = server.store.find("cardClaims", "MemberCardID", CARD);
		assertEquals("compensate", row.getString("Kind"));
		assertEquals(420.5, row.getDouble("Money"), 0.001);
		assertEquals("招商银行", row.getString("BankName"));
		assertEquals("杭州西湖支行", row.getString("BranchBankName"));
	}

	/** The card was returned for cash (on another device) while the claim was being confirmed. */
	@Test
	public void aCardBeingReturnedCannotBeClaimed() throws Exception {
		CardClaimsConfigureActivity claim = claimWithSeedAccount();
		// Status 10 is the status returnCardForCash expects after a return. Setting it on the live
		// row mimics a return made elsewhere before this screen submits.
		card.put("Status", 10);
		click(claim.findViewById(R.id.newbankbtn));
		assertEquals("该卡当前状态不能申请", awaitDialogMessage());
		// The refusal leaves the status as it was set and writes no claim row.
		assertEquals(10, card.getInt("Status"));
		assertNull(server.store.find("cardClaims", "MemberCardID", CARD));
	}

	/** Card 9001's kind may be returned; a month after it was got, 2% of its 420.50 is kept as the fee. */
	@Test
	public void returnCardForCash() throws Exception {
		// Constant.isMember reaching 2 is the signal these tests wait for to know the login has
		// finished.
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		askForReturn(MyCardTest.openCard(main, CARD));
		chooseSeedAccount(TestSupport.awaitStarted(MemberBankListActivity.class));
		CardBackMoneyActivity back = TestSupport.awaitStarted(CardBackMoneyActivity.class);
		String onScreen = shown(back);
		// Worked figures: the fee is 420.50 × 0.02 = 8.41, and 420.50 − 8.41 = 412.09 is the
		// amount paid out and stored as the claim's Money.
		assertTrue(onScreen.contains("412.09元"));
		assertTrue(onScreen.contains("8.41元"));
		assertTrue(onScreen.contains("6225880112345678"));
		click(back.findViewById(R.id.newbankbtn));
		assertEquals("提交成功", awaitDialogMessage());
		// A return moves the card to Status 10 and stores a claim of kind cardback.
		assertEquals(10, card.getInt("Status"));
		JSONObject claim = server.store.find("cardClaims", "MemberCardID", CARD);
		assertEquals("cardback", claim.getString("Kind"));
		assertEquals(412.09, claim.getDouble("Money"), 0.001);
	}

	/** A times card's kind is not returned; a card got today is returned whole, with no account to choose. */
	@Test
	public void returnOfferedByTheCardsKindAndFreeOnItsFirstDay() throws Exception {
		// GetCardTime is set to one hour ago, formatted as yyyy-MM-dd HH:mm:ss in the JVM's
		// default time zone, so the card counts as got today; restore puts the old time back.
		card.put("GetCardTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - 3600 * 1000)));
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		// Card 9002 is the times card, and its detail must offer no 申请退款 row.
		MemberCardDetailActivity timesCard = MyCardTest.openCard(main, "9002");
		assertFalse(TestSupport.texts(timesCard.findViewById(R.id.membercardlayout)).contains("申请退款"));

		askForReturn(MyCardTest.openCard(main, CARD));
		// No account list comes in between: the return screen opens straight after the prompt.
		CardBackMoneyActivity back = TestSupport.awaitStarted(CardBackMoneyActivity.class);
		assertTrue(shown(back).contains("420.50元"));
		// With no fee, the fee layout is hidden, and the stored claim keeps the full 420.50 with
		// an empty BankCardNo.
		assertEquals(View.GONE, back.findViewById(R.id.cardfactoragelayout).getVisibility());
		click(back.findViewById(R.id.newbankbtn));
		assertEquals("提交成功", awaitDialogMessage());
		JSONObject claim = server.store.find("cardClaims", "MemberCardID", CARD);
		assertEquals(420.5, claim.getDouble("Money"), 0.001);
		assertEquals("", claim.getString("BankCardNo"));
	}

	@Test
	public void withdrawTheCashBack() throws Exception {
		// The whole cash-back is withdrawn, so its amount is read from the member's row before any
		// screen opens.
		double sum = member.getDouble("CarriedMoney");
		// The amount is formatted with two decimals, as the screens show it; for example 35.5
		// gives 35.50.
		String shownSum = String.format("%.2f", sum);
		MainActivity main = showMineTab();
		TestSupport.idleUntil("cash-back on the mine tab", () -> shownSum.equals(text(main, R.id.returnmoney)));
		click(main.findViewById(R.id.minereturnlayout));
		MineReturnActivity returns = TestSupport.awaitStarted(MineReturnActivity.class);
		TestSupport.idleUntil("balance", () -> shownSum.equals(text(returns, R.id.can_get_balance_money)));
		TestSupport.idleUntil("cash-back records", () -> shown(returns).contains("金陵茶馆会员卡"));

		click(returns.findViewById(R.id.ivgetcash));
		MemberBankListActivity list = TestSupport.awaitStarted(MemberBankListActivity.class);
		chooseSeedAccount(list);
		// Choosing the account opens a confirmation dialog, and its text must include the amount.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestSupport.texts(confirm.getWindow().getDecorView()).contains(shownSum));
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Exactly one withdrawal row for MemberID 2 must appear. The member's CarriedMoney is then
		// zero, and the row holds the whole sum and the seed account's number.
		TestSupport.idleUntil("withdrawal stored", () -> server.store.where("withdrawals", "MemberID", 2).size() == 1);
		assertEquals(0, member.getDouble("CarriedMoney"), 0.001);
		JSONObject w = server.store.where("withdrawals", "MemberID", 2).get(0);
		assertEquals(sum, w.getDouble("Money"), 0.001);
		assertEquals("6225880112345678", w.getString("BankCardNo"));

		// The success dialog's message is not compared here. Its positive button closes it, after
		// which the return screen and the mine tab both show 0.00.
		awaitDialogMessage();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		TestSupport.idleUntil("balance after", () -> "0.00".equals(text(returns, R.id.can_get_balance_money)));
		assertEquals("0.00", text(main, R.id.returnmoney));
		// Tab 1 of the return screen lists withdrawals; the new one shows the account number and
		// the 提现中 state.
		click(((TabWidget) returns.findViewById(R.id.tabwidget)).getChildTabViewAt(1));
		TestSupport.idleUntil("withdrawal record", () -> shown(returns).contains("6225880112345678"));
		assertTrue(shown(returns).contains("提现中"));
	}

	/** An account typed in and not kept: the withdrawal goes to that account and its branch. */
	@Test
	public void withdrawToAnAccountNotSaved() throws Exception {
		MainActivity main = showMineTab();
		click(main.findViewById(R.id.minereturnlayout));
		MineReturnActivity returns = TestSupport.awaitStarted(MineReturnActivity.class);
		// 35.50 is the member's seed cash-back, back in place because restore reset it after any
		// earlier test.
		TestSupport.idleUntil("balance", () -> "35.50".equals(text(returns, R.id.can_get_balance_money)));
		click(returns.findViewById(R.id.ivgetcash));
		MemberBankListActivity list = TestSupport.awaitStarted(MemberBankListActivity.class);
		awaitAccounts(list, 1);
		click(list.findViewById(R.id.footnewbanklayout));
		MemberBankNewActivity form = TestSupport.awaitStarted(MemberBankNewActivity.class);
		fillAccount(form, "中国建设银行", "6217000010001234", "330106199005201233");
		((android.widget.CheckBox) form.findViewById(R.id.savebankcheck)).setChecked(false);
		// Submitting with the save box cleared shows the withdrawal confirmation, which its
		// positive button accepts.
		click(form.findViewById(R.id.newbankbtn));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		TestSupport.idleUntil("withdrawal stored", () -> server.store.where("withdrawals", "MemberID", 2).size() == 1);
		// The withdrawal carries the typed number and the branch that fillAccount types, yet no
		// memberBanks row is created for that number.
		assertEquals("6217000010001234", server.store.where("withdrawals", "MemberID", 2).get(0).getString("BankCardNo"));
		assertEquals("杭州文三路支行", server.store.where("withdrawals", "MemberID", 2).get(0).getString("BranchBankName"));
		assertNull(account("6217000010001234"));
		assertEquals("操作成功", awaitDialogMessage());
	}

	@Test
	public void tooLittleCashBackIsNotWithdrawn() throws Exception {
		// 8 is below the 10 that the toast names, so tapping the withdraw button must not start
		// the account list.
		member.put("CarriedMoney", 8);
		MainActivity main = showMineTab();
		click(main.findViewById(R.id.minereturnlayout));
		MineReturnActivity returns = TestSupport.awaitStarted(MineReturnActivity.class);
		TestSupport.idleUntil("balance", () -> "8.00".equals(text(returns, R.id.can_get_balance_money)));
		click(returns.findViewById(R.id.ivgetcash));
		assertEquals("满10元才可以提现", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The rules screen must show its title and an image built from return_money_reg_bottom.
		click(returns.findViewById(R.id.nextlayout));
		Activity rules = TestSupport.awaitStarted(ReturnMoneyRegActivity.class);
		assertTrue(shown(rules).contains("返现规则"));
		assertEquals(R.drawable.return_money_reg_bottom,
				shadowOf(rules.<android.widget.ImageView>findViewById(R.id.regimage).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void giftMoneyUnderItsTabs() throws Exception {
		// A usable gift of 35 is added to the seed's gifts, with an ExpireTime far in the future;
		// restore removes it along with the member's other giftMoneys rows.
		server.store.insert("giftMoneys", "ID", new JSONObject().put("MemberID", 2).put("KMoney", 35).put("Status", 1)
				.put("ExpireTime", "2099-12-31 23:59:59").put("NameDesc", "全场通用"));
		MainActivity main = showMineTab();
		// the mine tab's figure is the sum of the usable gifts, as the gift screen's
		TestSupport.idleUntil("gift money on the mine tab", () -> "55.00".equals(text(main, R.id.giftpackagemoney)));
		click(main.findViewById(R.id.giftpackagelayout));
		GiftMoneyListActivity gifts = TestSupport.awaitStarted(GiftMoneyListActivity.class);
		TestSupport.idleUntil("usable gifts", () -> TestSupport.texts(gifts.findViewById(R.id.usableView)).contains("¥20"));
		assertEquals("55.00", text(gifts, R.id.giftmoneyview));
		assertFalse(TestSupport.texts(gifts.findViewById(R.id.usableView)).contains("¥10"));

		TabWidget tabs = (TabWidget) gifts.findViewById(R.id.tabwidget_giftMoney);
		// Tab 1 lists used gifts and tab 2 expired ones; the negative checks confirm that the ¥20
		// and ¥10 gifts show only under their own tab.
		click(tabs.getChildTabViewAt(1));
		TestSupport.idleUntil("used gifts", () -> TestSupport.texts(gifts.findViewById(R.id.usedView)).contains("¥10"));
		assertFalse(TestSupport.texts(gifts.findViewById(R.id.usedView)).contains("¥20"));
		click(tabs.getChildTabViewAt(2));
		TestSupport.idleUntil("expired gifts", () -> TestSupport.texts(gifts.findViewById(R.id.expiredView)).contains("¥5"));
		assertTrue(TestSupport.texts(gifts.findViewById(R.id.expiredView)).contains("已过期"));

		click(gifts.findViewById(R.id.nextlayout));
		Activity rules = TestSupport.awaitStarted(GiftMoneyRegActivity.class);
		assertTrue(shown(rules).contains("礼金规则"));
		assertEquals(R.drawable.gift_money_reg,
				shadowOf(rules.<android.widget.ImageView>findViewById(R.id.regimage).getDrawable()).getCreatedFromResId());
	}

	/** The card detail of card 9001, its "申请赔付" row and the prompt's button: the list of payout accounts. */
	private static MemberBankListActivity claimFromCardDetail() throws Exception {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		MemberCardDetailActivity detail = MyCardTest.openCard(main, CARD);
		click(MyCardTest.row(detail, R.id.membercardlayout, "申请赔付"));
		// The row opens a popup window rather than a dialog, and its content view holds the button
		// that goes on to the account list.
		View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(prompt.findViewById(R.id.claimsbtntext));
		return TestSupport.awaitStarted(MemberBankListActivity.class);
	}

	/** The detail's "申请退款" row and its prompt's button. */
	private static void askForReturn(MemberCardDetailActivity detail) {
		// The popup's button leads on to the account list, or, for a card got today, straight to
		// the return screen, as the tests that call this expect.
		click(MyCardTest.row(detail, R.id.membercardlayout, "申请退款"));
		View prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		click(prompt.findViewById(R.id.backmoneybtntext));
	}

	private static CardClaimsConfigureActivity claimWithSeedAccount() throws Exception {
		// The account list is awaited, the seed account is tapped, and the claim screen that
		// follows is returned.
		chooseSeedAccount(claimFromCardDetail());
		return TestSupport.awaitStarted(CardClaimsConfigureActivity.class);
	}

	/** Taps the member's account of the seed (招商银行, with its branch) once it is listed. */
	private static void chooseSeedAccount(MemberBankListActivity list) {
		// Position 0 is tapped with a null view, which reaches the list's item listener; this
		// happens only after awaitAccounts has seen exactly one account.
		awaitAccounts(list, 1);
		((ListView) list.findViewById(R.id.slidlistview)).performItemClick(null, 0, 0);
	}

	private static MainActivity showMineTab() {
		MainActivity main = TestSupport.startAsMember(TestSupport.MEMBER_MOBILE);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		// Tab 3 of the main screen is the mine tab that shows cash-back and gift money.
		click(((TabWidget) main.findViewById(R.id.tabwidget)).getChildTabViewAt(3));
		return main;
	}

	/** The member's accounts that the list shows, once there are that many. */
	private static void awaitAccounts(MemberBankListActivity list, int count) {
		ListView rows = (ListView) list.findViewById(R.id.slidlistview);
		TestSupport.idleUntil(count + " accounts listed", () -> {
			// The list wraps its adapter when it has headers or footers, so the accounts are
			// counted on the wrapped adapter. The second condition waits until more than count
			// child views are laid out; for count 1 that means one account and at least two child
			// views.
			ListAdapter a = rows.getAdapter();
			return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a)
					.getCount() == count && rows.getChildCount() > count;
		});
	}

	/** The shown row of the list whose account has that number. */
	private static View row(MemberBankListActivity list, String cardNo) {
		ListView rows = (ListView) list.findViewById(R.id.slidlistview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Child i sits at adapter position firstVisiblePosition + i. getItemAtPosition goes
			// through any wrapping adapter, so header or footer items fail the MemberBank check.
			Object item = rows.getItemAtPosition(rows.getFirstVisiblePosition() + i);
			if (item instanceof MemberBank && cardNo.equals(((MemberBank) item).getCardNo())) {
				return rows.getChildAt(i);
			}
		}
		// If no visible row carries the number, the test fails here instead of clicking a null
		// view.
		throw new AssertionError("no row for " + cardNo);
	}

	/** Fills the new-account form: the bank, an ID card, the number, the owner 张晓明, the ID number and a branch. */
	private static void fillAccount(MemberBankNewActivity form, String bank, String cardNo, String idNum) {
		click(form.findViewById(R.id.newbanknamelayout));
		// Each picker is started for a result; pick hands its choice back to the form before the
		// next field is filled.
		pick(form, TestSupport.awaitStarted(BankListActivity.class), bank);
		click(form.findViewById(R.id.certificatenamelayout));
		pick(form, TestSupport.awaitStarted(IDTypeActivity.class), "身份证");
		type(form, R.id.newbanknumberedit, cardNo);
		type(form, R.id.newbankmemberedit, "张晓明");
		type(form, R.id.newbankmemberidedit, idNum);
		// The branch is fixed, which is why withdrawToAnAccountNotSaved expects this branch on its
		// withdrawal.
		type(form, R.id.newbranchbanknameedit, "杭州文三路支行");
	}

	/** Picks the row with that text in a picker opened for a result, and hands the result to the form. */
	private static void pick(Activity form, Activity picker, String label) {
		ListView rows = (ListView) picker.findViewById(R.id.slidlistview);
		// Waits for the picker's rows to load and for one of them to carry the label.
		TestSupport.idleUntil("choices", () -> rows.getChildCount() > 0 && TestSupport.texts(rows).contains(label));
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every visible row containing the label is clicked; the click is expected to finish
			// the picker with its result set.
			if (TestSupport.texts(rows.getChildAt(i)).contains(label)) {
				rows.performItemClick(rows.getChildAt(i), i, i);
			}
		}
		assertTrue(picker.isFinishing());
		// The picker's result intent is handed to the form with receiveResult, matched by the
		// intent that started the picker, as the system would do when the picker finishes.
		shadowOf(form).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The form must then show the chosen label.
		assertTrue(shown(form).contains(label));
	}

	private JSONObject account(String cardNo) {
		// Accounts are looked up by CardNo across all rows of memberBanks; null means none is
		// stored.
		return server.store.find("memberBanks", "CardNo", cardNo);
	}

	private static String shown(Activity a) {
		// Collects the texts under this activity's window only, so dialogs and popups, which have
		// windows of their own, are not included.
		return TestSupport.texts(a.getWindow().getDecorView());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		// toString turns the shown text into a plain String so it compares with literals.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the last ResultToast (its own view). */
	private static String toast() {
		// Fails at once if no toast was shown; the text is read from the message view inside the
		// toast's own view.
		assertNotNull("no toast", ShadowToast.getLatestToast());
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	private static String awaitDialogMessage() {
		// Submissions are answered asynchronously, so this waits until the latest alert dialog
		// exists and is showing, then returns that dialog's message.
		TestSupport.idleUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
