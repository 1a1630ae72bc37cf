package com.renlenia.cardson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.entity.Member;
import com.renlenia.cardson.gesture.lock.LockPatternView;
import com.renlenia.cardson.service.GestureLockService;
import com.renlenia.cardson.util.Constant;
import com.renlenia.cardson.util.DateStyle;
import com.renlenia.cardson.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.Date;

/** The gesture lock: unlocking, and switching it on or off. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/** Cells of the 3x3 pattern, 0..8 row by row: an L down the left column and along the bottom. */
	private static final int[] PATTERN = {0, 3, 6, 7};
	private static final int[] WRONG = {0, 1, 2, 5};

	private MemberInfoActivity info;

	@Test
	public void patternSetOnSwitchIsAskedAtNextStart() throws Exception {
		openSwitch(TestSupport.startAsMember(TestSupport.MEMBER_MOBILE));
		click(info.findViewById(R.id.gesturelockuseswitch));
		answerPassword(TestSupport.MEMBER_PASSWORD);
		TestSupport.idleUntil("set screen", () -> pattern(info) != null);
		draw(pattern(info), PATTERN);
		assertEquals(info.getString(R.string.gesture_lock_pwd_repeat_text), text(info, R.id.gesturelockpwdsettext1));
		draw(pattern(info), PATTERN);
		TestSupport.idleUntil("lock on", () -> stored().getGesturePasswordUsedFlag() == 1);
		assertEquals("00010212", stored().getGesturePassword());
		assertTrue(info.findViewById(R.id.gesturelockpwdlayout).isShown());

		// the next start from the launcher asks for the pattern instead of logging in
		FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
		TestSupport.idleUntil("lock screen", () -> pattern(front) != null);
		draw(pattern(front), WRONG);
		assertEquals("密码错误，还可以再输入4次", text(front, R.id.gesturelockpwdsettext));
		draw(pattern(front), PATTERN);
		TestSupport.awaitStarted(MainActivity.class);
		assertEquals(2, Constant.isMember);
	}

	@Test
	public void fiveWrongPatternsEndInLoginAgain() throws Exception {
		lockWith("00010212");
		FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
		TestSupport.idleUntil("lock screen", () -> pattern(front) != null);
		for (int i = 4; i >= 1; i--) {
			draw(pattern(front), WRONG);
			assertEquals("密码错误，还可以再输入" + i + "次", text(front, R.id.gesturelockpwdsettext));
		}
		draw(pattern(front), WRONG);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(front.getString(R.string.gesture_lock_pwd_max_count_content),
				((ShadowAlertDialog) Shadow.extract(dialog)).getMessage().toString());
		dialog.dismiss();
		TestSupport.awaitStarted(LoginActivity.class);
		assertEquals(0, stored().getGesturePasswordUsedFlag());
		assertEquals("", stored().getCode());
	}

	@Test
	public void switchingOffNeedsTheLoginPasswordServerChecks() throws Exception {
		openSwitch(unlockedMain());
		CompoundButton sw = (CompoundButton) info.findViewById(R.id.gesturelockuseswitch);
		assertTrue(sw.isChecked());
		click(sw);
		answerPassword("wrong123");
		AlertDialog refused = awaitDialog();
		assertTrue(TestSupport.texts(refused.getWindow().getDecorView()).contains("登录密码错误"));
		assertEquals(1, stored().getGesturePasswordUsedFlag());
		refused.dismiss();
		// the password is asked for again; the right one switches the lock off
		answerPassword(TestSupport.MEMBER_PASSWORD);
		TestSupport.idleUntil("lock off", () -> stored().getGesturePasswordUsedFlag() == 0);
		// the password travels in the request's body, not in its address
		assertFalse(TestSupport.server().queries.get("/memberinfo/checkPasswd").contains(TestSupport.MEMBER_PASSWORD));
		assertEquals("", stored().getGesturePassword());
		assertFalse(info.findViewById(R.id.gesturelockpwdlayout).isShown());
	}

	@Test
	public void lockShowsAfterThreeMinutesInBackground() throws Exception {
		MainActivity main = unlockedMain();
		GestureLockService service = TestSupport.runStartedServices(GestureLockService.class);
		// Robolectric lists no task of the app, so the service sees it in the background; its clock is
		// real time, so the start of that time is moved three minutes back
		Field since = GestureLockService.class.getDeclaredField("currentAppStartTime");
		since.setAccessible(true);
		since.set(service, DateUtil.DateToString(new Date(System.currentTimeMillis() - 181000), DateStyle.YYYY_MM_DD_HH_MM_SS));
		TestSupport.idleUntil("lock due", () -> MainActivity.class.getName()
				.equals(ScreenManager.getScreenManager().getBackgroundTopActivityName()));
		// back to the foreground: the screen the user left asks for the pattern
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
		GestureLockActivity lock = TestSupport.awaitStarted(GestureLockActivity.class);
		TestSupport.idleUntil("lock screen", () -> pattern(lock) != null);
		draw(pattern(lock), PATTERN);
		TestSupport.idleUntil("unlocked", () -> lock.isFinishing());
	}

	/** What a member who switched the lock on earlier left on this device. */
	private static void lockWith(String pattern) throws Exception {
		TestSupport.rememberMember(TestSupport.MEMBER_MOBILE);
		Member m = stored();
		m.setGesturePassword(pattern);
		m.setGesturePasswordUsedFlag(1);
		DBTool.getInstance().updateMember(m, RuntimeEnvironment.getApplication());
	}

	/** The launcher for a member with the lock on, unlocked with the right pattern: the main screen. */
	private static MainActivity unlockedMain() throws Exception {
		lockWith("00010212");
		FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
		TestSupport.idleUntil("lock screen", () -> pattern(front) != null);
		draw(pattern(front), PATTERN);
		return TestSupport.awaitStarted(MainActivity.class);
	}

	private void openSwitch(MainActivity main) {
		TestSupport.idleUntil("logged in", () -> Constant.isMember == 2);
		TestSupport.clickTab(main, 3);
		click(main.findViewById(R.id.infolayout));
		info = TestSupport.awaitStarted(MemberInfoActivity.class);
		click(info.findViewById(R.id.gesturepwdlayout));
		TestSupport.idleUntil("switch screen", () -> info.findViewById(R.id.gesturelockuseswitch) != null);
	}

	private static Member stored() throws Exception {
		return DBTool.getInstance().getLastedLoginMember(RuntimeEnvironment.getApplication());
	}

	/** Types the login password into the dialog that asks for it and confirms. */
	private static void answerPassword(String password) {
		AlertDialog dialog = awaitDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	private static AlertDialog awaitDialog() {
		TestSupport.idleUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The pattern view of the gesture screen in the activity's content frame, once it shows. */
	private static LockPatternView pattern(android.support.v4.app.FragmentActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content);
		View v = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.mLocusPassWordView);
		return v != null && v.isShown() && v.getWidth() > 0 ? (LockPatternView) v : null;
	}

	/** A finger drawn through the cells (0..8, row by row), then lifted. */
	private static void draw(LockPatternView v, int... cells) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = v.getWidth() * (cells[i] % 3 * 2 + 1) / 6f;
			float y = v.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 1) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		TestSupport.settle();
	}

	private static void click(View v) {
		TestSupport.click(v);
		TestSupport.settle();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
