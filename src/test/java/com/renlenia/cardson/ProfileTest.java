/*
 * Drives the member profile screen through real clicks and checks both what the screen shows and
 * the member row that the shared server holds. Before each test, the two seed rows with IDs 700
 * and 701 are saved as JSON text. After each test, each live row is emptied and refilled from that
 * text, so edited names, passwords and phones do not reach later tests. Each test must call
 * openProfile first, because it sets memberId, which member() reads, and profile, which top() and
 * keys() read. Waits go through TestSupport.idleUntil, which polls either the server row or the
 * views.
 */
package com.renlenia.cardson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.util.ClickEffectUtil;
import com.renlenia.cardson.util.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The member's profile, login password, phone binding and pay password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Seed members of seed-profile.json: one with a pay password, one without. */
	private static final String MEMBER = "13900139007";
	private static final String NO_PAY_PWD_MEMBER = "13900139017";

	/**
	 * Seed rows kept as JSON text keyed by member ID, so later edits to the live row objects
	 * cannot change the saved copy.
	 */
	private final Map<Integer, String> rows = new HashMap<Integer, String>();
	private StubServer server;
	/**
	 * Set by openProfile; top() looks up the current sub-screen inside this activity.
	 */
	private MemberInfoActivity profile;
	/**
	 * 700 for MEMBER and 701 for any other number, as chosen in openProfile; member() looks the
	 * row up by it.
	 */
	private int memberId;

	@Before
	public void keepRows() {
		server = TestSupport.server();
		for (int id : new int[] {700, 701}) {
			// toString gives a text snapshot rather than a reference to the row object that the
			// test will edit.
			rows.put(id, server.store.find("members", "ID", id).toString());
		}
	}

	/** The tests change the seed members on the shared server: put them back. */
	@After
	public void restoreRows() throws Exception {
		for (Map.Entry<Integer, String> e : rows.entrySet()) {
			// The row object is refilled in place rather than replaced, so the store keeps the
			// same instance it already holds.
			JSONObject row = server.store.find("members", "ID", e.getKey());
			JSONObject was = new JSONObject(e.getValue());
			// Loops over a copied key array because keys are removed inside the loop; keys that
			// the test added go as well.
			for (String k : names(row)) {
				row.remove(k);
			}
			for (String k : names(was)) {
				row.put(k, was.get(k));
			}
		}
	}

	@Test
	public void nameAndBirthdayShowOnMineTabAndServer() {
		MainActivity main = openProfile(MEMBER);
		click(profile.findViewById(R.id.membernamelayout));
		type(R.id.usernameedit, "林小雨2");
		// nextview is the save action of the name editor on top.
		click(top().findViewById(R.id.nextview));
		// The server row is polled first, then the profile text; the main screen is checked
		// without a wait once the profile already shows the name.
		waitFor("name saved", () -> "林小雨2".equals(member().optString("Name")));
		TestSupport.idleUntil("name shown", () -> "林小雨2".equals(text(profile, R.id.membernametext)));
		assertEquals("林小雨2", text(main, R.id.membernametext));

		// DatePicker months count from zero, so updateDate(1988, 10, 23) picks November: the
		// server must store month 11 and the profile must show 1988-11-23.
		click(profile.findViewById(R.id.memberbirthdaylayout));
		((DatePicker) top().findViewById(R.id.birthdayview)).updateDate(1988, 10, 23);
		click(top().findViewById(R.id.btn_datetime_sure));
		waitFor("birthday saved", () -> member().optInt("Birthday_Year") == 1988);
		assertEquals(11, member().optInt("Birthday_Month"));
		assertEquals(23, member().optInt("Birthday_Day"));
		TestSupport.idleUntil("birthday shown", () -> "1988-11-23".equals(text(profile, R.id.memberbirthdaytext)));
	}

	@Test
	public void emptyNameIsRefusedWithoutRequest() {
		openProfile(MEMBER);
		click(profile.findViewById(R.id.membernamelayout));
		type(R.id.usernameedit, "");
		click(top().findViewById(R.id.nextview));
		// settle lets any pending work run; the name keeps its seed value 林小雨 and the editor stays
		// on top.
		TestSupport.settle();
		assertEquals("林小雨", member().optString("Name"));
		assertTrue(top().findViewById(R.id.usernameedit).isShown());
	}

	@Test
	public void headPhotoFromCameraIsUploaded() throws Exception {
		openProfile(MEMBER);
		click(profile.findViewById(R.id.memberheadlayout));
		TestSupport.settle();
		// The head row offers a choice; the Button whose text equals the camera string is searched
		// for anywhere in the profile's window.
		click(find(profile.getWindow().getDecorView(), Button.class, profile.getString(R.string.camera)));
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// the camera app writes its photo where the app asked, then the crop app writes the square
		byte[] photo = jpeg();
		// The photo is written before the camera result is delivered, and both results below carry
		// null data; the upload is later compared byte for byte with this photo.
		Files.write(new File(Constant.tempHeadPath).toPath(), photo);
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

		waitFor("head uploaded", () -> member().optString("HeadPic").length() > 0);
		// HeadPic holds JSON text whose own HeadPic entry is an address with a {server}
		// placeholder; removing the placeholder leaves the key that server.uploads files the bytes
		// under.
		String path = new JSONObject(member().getString("HeadPic")).getString("HeadPic").replace("{server}", "");
		assertArrayEquals(photo, server.uploads.get(path));
		// String.valueOf turns a null largeHeadPath into "null", so the wait keeps polling instead
		// of throwing.
		TestSupport.idleUntil("head shown", () -> String.valueOf(Constant.largeHeadPath).endsWith(path)
				&& ((ImageView) profile.findViewById(R.id.memberheadlogo)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void payPasswordSetThenChangedWithOldOne() {
		openProfile(NO_PAY_PWD_MEMBER);
		// A visible paypwdinputtext marks a member without a pay password; it must hide once one
		// is set.
		assertTrue(profile.findViewById(R.id.paypwdinputtext).isShown());
		click(profile.findViewById(R.id.paypwdlayout));
		// The first six digits set the password and the second six repeat it; each entry is
		// submitted on its own.
		keys("135246");
		click(top().findViewById(R.id.paypwdsubmit));
		keys("135246");
		click(top().findViewById(R.id.paypwdsubmit));
		waitFor("pay password set", () -> "135246".equals(member().optString("PayPassword")));
		TestSupport.idleUntil("set shown", () -> !profile.findViewById(R.id.paypwdinputtext).isShown());

		click(profile.findViewById(R.id.paypwdlayout));
		click(top().findViewById(R.id.paypwdeditlayout));
		// A wrong old password brings up a dialog with the server's error text; its positive
		// button closes it, and the same keypad then takes the right password.
		keys("999999");
		click(top().findViewById(R.id.paypwdsubmit));
		AlertDialog refused = awaitDialog();
		assertEquals("支付密码错误", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		keys("135246");
		click(top().findViewById(R.id.paypwdsubmit));
		// The keypad screen is reused; its prompt changing to pay_pwd_edit_reminder marks the step
		// that asks for the new password.
		TestSupport.idleUntil("new password screen", () -> top().findViewById(R.id.gridview) != null
				&& text(top(), R.id.paypwdtext).equals(profile.getString(R.string.pay_pwd_edit_reminder)));
		// the old password travels in the request's body, not in its address
		assertFalse(server.queries.get("/memberinfo/checkOldPayPasswd").contains("135246"));
		keys("864200");
		click(top().findViewById(R.id.paypwdsubmit));
		keys("864200");
		click(top().findViewById(R.id.paypwdsubmit));
		// Changing a password that is already set also needs the SMS code stored for this number
		// with type paypwd5.
		String code = awaitCode(NO_PAY_PWD_MEMBER, "paypwd5");
		type(R.id.checkcodeedit, code);
		click(top().findViewById(R.id.submitcheckcode));
		waitFor("pay password changed", () -> "864200".equals(member().optString("PayPassword")));
	}

	@Test
	public void payPasswordRepeatMismatchIsRefused() {
		openProfile(NO_PAY_PWD_MEMBER);
		click(profile.findViewById(R.id.paypwdlayout));
		keys("135246");
		click(top().findViewById(R.id.paypwdsubmit));
		// The repeat differs from the first entry only in its last digit.
		keys("135247");
		click(top().findViewById(R.id.paypwdsubmit));
		assertEquals(profile.getString(R.string.pay_pwd_repeat_error1), shadowOf(awaitDialog()).getMessage().toString());
		TestSupport.settle();
		// IsSetPayPasswd stays 0 on the server.
		assertEquals(0, member().optInt("IsSetPayPasswd"));
	}

	@Test
	public void loginPasswordChangedThenLoginWithNewOne() {
		MainActivity main = openProfile(MEMBER);
		// b123456 is the seed password of MEMBER, which wrongOldLoginPasswordIsRefused also
		// asserts.
		changeLoginPassword("b123456", "b7654321");
		waitFor("password changed", () -> "b7654321".equals(member().optString("Password")));

		click(profile.findViewById(R.id.exitappbtn));
		// The exit button asks for confirmation; its positive button logs out, and the main screen
		// shows its login entry again.
		awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("logged out", () -> main.findViewById(R.id.loginview).isShown());
		click(main.findViewById(R.id.loginview));
		LoginActivity login = TestSupport.awaitStarted(LoginActivity.class);
		((EditText) login.findViewById(R.id.usernameedit)).setText(MEMBER);
		((EditText) login.findViewById(R.id.userpwdedit)).setText("b7654321");
		click(login.findViewById(R.id.loginbtn));
		// Constant.isMember == 2 is the logged-in state that these tests wait for; the stored
		// member must also carry this number.
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2 && MEMBER.equals(Constant.member.getMemberTelphone()));
	}

	@Test
	public void wrongOldLoginPasswordIsRefused() {
		openProfile(MEMBER);
		// The old password has one extra character; the row keeps b123456 and the form stays on
		// top.
		changeLoginPassword("b1234567", "b7654321");
		TestSupport.settle();
		assertEquals("b123456", member().optString("Password"));
		assertTrue(top().findViewById(R.id.oldloginpwdedit).isShown());
	}

	@Test
	public void newPhoneBoundWithServersCode() {
		MainActivity main = openProfile(MEMBER);
		click(profile.findViewById(R.id.bindphonelayout));
		// Binding first asks for the pay password in a dialog, typed into the first EditText found
		// in its view.
		AlertDialog ask = awaitDialog();
		find(shadowOf(ask).getView(), EditText.class, null).setText("246810");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil("pay password checked", () -> !ask.isShowing());
		// As with the pay password change, the entered password must not appear in that request's
		// recorded query.
		assertFalse(server.queries.get("/memberinfo/checkOldPayPasswd").contains("246810"));

		type(R.id.phoneEdit, "13700137007");
		click(top().findViewById(R.id.regetcheckcode));
		// Picks a code that is sure to differ from the one sent: 111111 when the sent code is
		// 000000, otherwise 000000.
		type(R.id.checkcodeedit, "000000".equals(awaitCode("13700137007", "bindmobile"))
				? "111111" : "000000");
		click(top().findViewById(R.id.getcheckcodebtn));
		assertEquals("验证码错误", shadowOf(awaitDialog()).getMessage().toString());
		// The refused code leaves Mobile at the old number.
		assertEquals(MEMBER, member().optString("Mobile"));

		// The real code is read again as the last row of that type for the number.
		type(R.id.checkcodeedit, awaitCode("13700137007", "bindmobile"));
		click(top().findViewById(R.id.getcheckcodebtn));
		waitFor("phone bound", () -> "13700137007".equals(member().optString("Mobile")));
		TestSupport.idleUntil("phone shown", () -> "13700137007".equals(text(profile, R.id.bindphonevalue))
				&& text(main, R.id.memberphonetext).endsWith("13700137007"));
	}

	/** The member's own profile screen, reached from the mine tab as the user does. */
	private MainActivity openProfile(String mobile) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Any number other than MEMBER maps to row 701.
		memberId = MEMBER.equals(mobile) ? 700 : 701;
		MainActivity main = TestSupport.startAsMember(mobile);
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		showMineTab(main);
		click(main.findViewById(R.id.infolayout));
		profile = TestSupport.awaitStarted(MemberInfoActivity.class);
		return main;
	}

	private static void showMineTab(MainActivity main) {
		// Index 3 of the tab widget opens the mine tab, which holds infolayout.
		click(((TabWidget) main.findViewById(R.id.tabwidget)).getChildTabViewAt(3));
	}

	private void changeLoginPassword(String old, String now) {
		click(profile.findViewById(R.id.loginpwdlayout));
		type(R.id.oldloginpwdedit, old);
		type(R.id.newloginpwdedit, now);
		type(R.id.newloginpwdrepeatedit, now);
		// On this form, getcheckcodebtn submits the old and new passwords; the phone binding
		// screen uses the same ID for its submit.
		click(top().findViewById(R.id.getcheckcodebtn));
	}

	/** Types into a field of the screen on top. */
	private void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	/** The row on the server of the member whose profile is open. */
	private JSONObject member() {
		// Reads the live row on each call, so waits see the server's changes as they happen.
		return server.store.find("members", "ID", memberId);
	}

	/** The screen on top of the profile: the fragment last put in its content frame. */
	private View top() {
		// Returns null while the fragment's view is not yet created, which keys() waits out; with
		// no fragment in the frame, the call throws.
		return profile.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	/** Taps the keypad of the pay-password screen on top. */
	private void keys(String digits) {
		TestSupport.idleUntil("keypad", () -> top() != null && top().findViewById(R.id.gridview) != null);
		GridView grid = (GridView) top().findViewById(R.id.gridview);
		for (char c : digits.toCharArray()) {
			// Maps digits to keypad positions: 1 to 9 sit at 0 to 8 and 0 sits at 10, so "135246"
			// taps 0, 2, 4, 1, 3, 5; position 9 is never tapped.
			grid.performItemClick(null, c == '0' ? 10 : c - '1', 0);
		}
	}

	/** Clicks as the user does; the app drops a second click within a second of the last one. */
	private static void click(View v) {
		// Resets ClickEffectUtil's static lastClickTime through reflection so that consecutive
		// clicks in a test are not dropped by its one-second guard.
		try {
			Field last = ClickEffectUtil.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// performClick returns true only when a click listener ran, so a view without one fails
		// here with its description.
		assertTrue("not clickable: " + v, v.performClick());
		TestSupport.settle();
	}

	/**
	 * Same as idleUntil; the name marks conditions on the server row.
	 */
	private void waitFor(String what, Callable<Boolean> serverHolds) {
		TestSupport.idleUntil(what, serverHolds);
	}

	private static AlertDialog awaitDialog() {
		// The latest dialog must also be showing, since a dialog that has been closed can remain
		// the latest one until another appears.
		TestSupport.idleUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last code the server "sent" to the number for that purpose. */
	private String awaitCode(String mobile, String type) {
		// One-element array so the lambda can hand the code back.
		String[] code = new String[1];
		TestSupport.idleUntil("code sent", () -> {
			// Every row for the number is scanned, and the last matching row the store returns
			// wins.
			for (JSONObject r : server.store.where("smsCodes", "Mobile", mobile)) {
				if (type.equals(r.optString("Type"))) {
					code[0] = r.optString("Code");
				}
			}
			return code[0] != null;
		});
		return code[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first view of the type (with that text, unless null) in the tree. */
	private static <T extends TextView> T find(View v, Class<T> type, String label) {
		// Depth-first, with each parent checked before its children; a null label matches any
		// text, and null comes back when nothing matches.
		if (type.isInstance(v) && (label == null || label.equals(((TextView) v).getText().toString()))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A small real JPEG, as a camera writes one. */
	private static byte[] jpeg() throws Exception {
		// A 64 by 64 RGB image encoded with ImageIO on the test JVM; the one red pixel keeps it
		// from being a single flat color.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xff0000);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static String[] names(JSONObject o) throws Exception {
		// Copies the keys up front so restoreRows can remove them while it loops.
		String[] out = new String[o.length()];
		int i = 0;
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			out[i++] = it.next();
		}
		return out;
	}
}
