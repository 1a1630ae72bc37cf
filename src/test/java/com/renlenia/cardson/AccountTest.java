/*
 * Robolectric tests that drive the account screens through their real views against the server
 * from TestSupport.server(). Each test starts on the main screen as a guest and opens login or
 * register from the mine tab. It types into fields and taps buttons, then polls with
 * TestSupport.idleUntil until server state (members, sessions, SMS codes) or Constant's login
 * fields change. The helpers at the end share one rule: click resets the app's double-click guard
 * before each tap and idles the main looper, so no tap is dropped and its immediate work has run
 * before the next step.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.renlenia.cardson.util.ClickEffectUtil;
import com.renlenia.cardson.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Log in, register, recover the password, call customer service, read the agreement, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A member of seed-account.json whose password only this class changes. */
	private static final String RECOVER_MOBILE = "13900139005";

	@Test
	public void registerLogOutAndLogInWithTheNewNumber() throws Exception {
		// A number not among the seeded members, so registration can create it.
		final String phone = "13700137000";
		MainActivity main = TestSupport.startAsGuest();
		RegisterActivity register = openRegister(main);
		type(register, R.id.phoneedit, phone);
		click(register, R.id.regetcheckcode);
		// awaitCode reads the code the server recorded for this number, so no real SMS is needed.
		type(register, R.id.checkcodeedit, awaitCode(phone));
		type(register, R.id.userpwdedit, "abc12345");
		click(register, R.id.getcheckcodebtn);
		// These tests take Constant.isMember becoming 2 as the sign of a logged-in member.
		TestSupport.idleUntil("registered", () -> Constant.isMember == 2);
		JSONObject member = TestSupport.server().store.find("members", "Mobile", phone);
		assertEquals("abc12345", member.getString("Password"));
		TestSupport.settle();
		assertEquals(phone, Constant.member.getMemberTelphone());
		assertEquals(View.VISIBLE, main.findViewById(R.id.infolayout).getVisibility());

		// log out: the mine tab's profile row, its exit button and the confirm dialog
		final String session = Constant.cookieUUID;
		// The session is captured before logout so the test can check afterwards that the server
		// dropped it.
		assertEquals(member.getInt("ID"), TestSupport.server().store.member(session).getInt("ID"));
		click(main.getWindow().getDecorView(), R.id.infolayout);
		MemberInfoActivity info = TestSupport.awaitStarted(MemberInfoActivity.class);
		click(info, R.id.exitappbtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until the server no longer maps the old session to any member.
		TestSupport.idleUntil("logged out on the server", () -> TestSupport.server().store.member(session) == null);
		// After logout the app's member falls back to the guest number.
		assertEquals(Constant.GUEST_MOBILE, Constant.member.getMemberTelphone());
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginview).getVisibility());

		// and in again with the new number
		LoginActivity login = openLogin(main);
		type(login, R.id.usernameedit, phone);
		type(login, R.id.userpwdedit, "abc12345");
		click(login, R.id.loginbtn);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		// The new session belongs to the same member row that registration created.
		assertEquals(member.getInt("ID"), TestSupport.server().store.member(Constant.cookieUUID).getInt("ID"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void aRefusedVoiceCodeCanBeAskedAgainAndTheNewMemberIsAskedToInvite() throws Exception {
		final String phone = "13700137001";
		MainActivity main = TestSupport.startAsGuest();
		RegisterActivity register = openRegister(main);
		// a number that is already registered is refused
		type(register, R.id.phoneedit, TestSupport.MEMBER_MOBILE);
		click(register, R.id.getvoiceview);
		// Waits for the server's refusal toast for an already registered number before retrying
		// with a free one.
		TestSupport.idleUntil("the refusal", () -> "该手机号已注册".equals(TestSupport.lastToast()));
		type(register, R.id.phoneedit, phone);
		click(register, R.id.getvoiceview);
		type(register, R.id.checkcodeedit, awaitCode(phone));
		type(register, R.id.userpwdedit, "abc12345");
		click(register, R.id.getcheckcodebtn);
		TestSupport.idleUntil("registered", () -> Constant.isMember == 2);
		TestSupport.settle();
		// back on the main screen the new member is asked to invite friends
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.inviteview).getVisibility());
	}

	@Test
	public void emptyPhoneAndWrongPasswordShowTheirMessages() {
		LoginActivity login = openLogin(TestSupport.startAsGuest());
		// An empty phone is refused before any request, so its dialog is there right after the
		// tap.
		type(login, R.id.usernameedit, "");
		type(login, R.id.userpwdedit, TestSupport.MEMBER_PASSWORD);
		click(login, R.id.loginbtn);
		assertEquals(login.getString(R.string.phone_input_null), dialogMessage());
		dismissDialog();

		type(login, R.id.usernameedit, TestSupport.MEMBER_MOBILE);
		type(login, R.id.userpwdedit, "wrong12345");
		click(login, R.id.loginbtn);
		// The wrong password is refused only by the server, so the test polls until its dialog
		// appears.
		TestSupport.idleUntil("the server's answer", () -> "手机号或密码错误".equals(dialogMessage()));
		dismissDialog();
		TestSupport.settle();
		// The failed login must leave the app logged out and the login screen open.
		assertNotEquals(2, Constant.isMember);
		assertTrue(!login.isFinishing());
	}

	@Test
	public void recoverThePasswordWithTheCodeAndLogInWithTheNewOne() throws Exception {
		MainActivity main = TestSupport.startAsGuest();
		LoginActivity login = openLogin(main);
		click(login, R.id.forgetpwd);
		TestSupport.settle();
		type(login, R.id.phoneedit, RECOVER_MOBILE);
		// Asking for a code also opens the code screen, which sends its own code request as it
		// opens.
		click(login, R.id.getcheckcodebtn);
		// the code screen asks for a code as it opens
		String code = awaitCode(RECOVER_MOBILE);
		// The code screen appears after a delayed step, which untilShown reaches by moving the
		// clock in 100 ms steps.
		untilShown(login, R.id.submitcheckcode);
		type(login, R.id.checkcodeedit, code);
		click(login, R.id.submitcheckcode);
		untilShown(login, R.id.userregister);
		// the new password's fields, over the login form's own
		View reset = login.findViewById(R.id.content);
		// six characters enable the button but are refused; the button works again after the prompt
		type(reset, R.id.userpwdedit, "new543");
		type(reset, R.id.userrepeatpwd, "new543");
		click(login, R.id.userregister);
		// Six characters pass the button's check but fail the password style rule, which is shown
		// as a dialog.
		assertEquals(login.getString(R.string.pwd_input_style_error), dialogMessage());
		dismissDialog();
		// After that prompt the button must still be clickable, or the second attempt below could
		// not be made.
		assertTrue(login.findViewById(R.id.userregister).isClickable());
		type(reset, R.id.userpwdedit, "new54321");
		type(reset, R.id.userrepeatpwd, "new54321");
		click(login, R.id.userregister);
		// Polls the server's member row until the new password is stored.
		TestSupport.idleUntil("the new password stored", () -> "new54321"
				.equals(TestSupport.server().store.find("members", "Mobile", RECOVER_MOBILE).getString("Password")));
		TestSupport.settle();
		// Once the password is reset, the reset form is gone from the login screen.
		assertEquals(null, login.findViewById(R.id.userregister));

		type(login, R.id.usernameedit, RECOVER_MOBILE);
		type(login, R.id.userpwdedit, "new54321");
		click(login, R.id.loginbtn);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		assertEquals(RECOVER_MOBILE, TestSupport.server().store.member(Constant.cookieUUID).getString("Mobile"));
	}

	@Test
	public void leavingTheRecoveryWithinASecondOfTheAnswer() {
		LoginActivity login = openLogin(TestSupport.startAsGuest());
		click(login, R.id.forgetpwd);
		TestSupport.settle();
		// a number that is not registered: the answer is shown a second after it comes
		type(login, R.id.phoneedit, "13700137009");
		click(login, R.id.getcheckcodebtn);
		com.android.volley.RequestQueue queue = com.renlenia.cardson.net.tool.VolleyTool.getInstance(login).getmRequestQueue();
		// the answer has come once its request leaves the queue (the filter only counts, it cancels none)
		TestSupport.idleUntil("the answer", () -> {
			int[] waiting = {0};
			queue.cancelAll(r -> {
				// Counts recovery requests still queued, matched by their tag; returning false
				// keeps every request in the queue.
				waiting[0] += "loginpasswordfind".equals(r.getTag()) ? 1 : 0;
				return false;
			});
			// Zero waiting means the answer has arrived, so back is pressed within the second
			// before that answer is shown.
			return waiting[0] == 0;
		});
		login.onBackPressed();
		TestSupport.settle();
		// Back must return to the login form even with the delayed answer still pending.
		assertTrue(login.findViewById(R.id.loginbtn).isShown());
	}

	@Test
	public void otherMethodCallsCustomerService() {
		LoginActivity login = openLogin(TestSupport.startAsGuest());
		click(login, R.id.forgetpwd);
		TestSupport.settle();
		click(login, R.id.othermethodtext);
		PasswordFindOtherMethodActivity other = TestSupport.awaitStarted(PasswordFindOtherMethodActivity.class);
		click(other, R.id.othermethodlayout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button starts a call intent, which the test reads from the activity's
		// started intents instead of launching it.
		Intent call = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void registerScreenShowsTheUserAgreement() {
		RegisterActivity register = openRegister(TestSupport.startAsGuest());
		click(register, R.id.provisionview);
		CardsOnProtocolActivity agreement = TestSupport.awaitStarted(CardsOnProtocolActivity.class);
		WebView web = (WebView) agreement.findViewById(R.id.webview);
		// The agreement screen's web view must have loaded the agreement page.
		assertEquals("http://api.app.example/assets/useragreement.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The login screen's register button, from the mine tab's login row. */
	private static RegisterActivity openRegister(MainActivity main) {
		// The register button is on the login screen, so registering always goes through login
		// first.
		click(openLogin(main), R.id.registerbtn);
		TestSupport.settle();
		return TestSupport.awaitStarted(RegisterActivity.class);
	}

	/** The mine tab's login row, as a guest taps it. */
	private static LoginActivity openLogin(MainActivity main) {
		click(main.getWindow().getDecorView(), R.id.loginview);
		return TestSupport.awaitStarted(LoginActivity.class);
	}

	/** The last code the SMS stand-in "sent" to the number. */
	private static String awaitCode(final String phone) {
		final String[] code = new String[1];
		TestSupport.idleUntil("a code for " + phone, () -> {
			List<JSONObject> rows = TestSupport.server().store.where("smsCodes", "Mobile", phone);
			// The newest row wins, since one number may have been sent several codes.
			code[0] = rows.isEmpty() ? null : rows.get(rows.size() - 1).getString("Code");
			return code[0] != null;
		});
		return code[0];
	}

	/** Lets the app's delayed steps run (the clock moves on) until the view is on screen. */
	private static void untilShown(final Activity a, final int id) {
		TestSupport.idleUntil("view " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll moves the main looper's clock 100 ms forward, so the app's delayed
				// posts run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				View v = a.findViewById(id);
				return v != null && v.isShown();
			}
		});
	}

	private static String dialogMessage() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Returns null while no dialog is showing, so idleUntil keeps polling instead of failing.
		TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	private static void dismissDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dismissal finish before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/** A tap as the user makes it: the app drops a click within a second of the one before. */
	private static void click(View root, int id) {
		try {
			// ClickEffectUtil keeps the last click time in a static field. Zeroing it makes the
			// app treat each tap as the first, since it drops taps that come within a second of
			// the last.
			java.lang.reflect.Field f = ClickEffectUtil.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.set(null, 0L);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		// performClick returns true only when a click listener ran, so tapping a view without one
		// fails the test.
		assertTrue(v.performClick());
		// Runs the tap's queued main-thread work before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
