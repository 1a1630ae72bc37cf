package com.renlenia.cardson;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renlenia.cardson.config.SystemConfig;
import com.renlenia.cardson.db.DBTool;
import com.renlenia.cardson.db.DatabaseHelper;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.util.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * What the tests share: the backend stand-in, a clean app state per test, and the way the user comes in
 * (the launcher, as a guest or as a member who logged in before).
 */
public final class TestSupport {

	public static final String MEMBER_MOBILE = "13800138000";
	public static final String MEMBER_PASSWORD = "a123456";

	private TestSupport() {
	}

	/** The running backend stand-in; the app's API prefix points at it. */
	public static StubServer server() {
		return StubServer.ensureStarted();
	}

	/**
	 * Starts the server and clears what the app keeps in statics across tests (Robolectric reuses the
	 * loaded classes): singletons bound to an old application, the login state, the request queue.
	 */
	public static void reset() {
		server();
		if (System.getProperty("cardson.log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		try {
			Object volley = getStatic(VolleyTool.class, "mInstance");
			if (volley != null) {
				// the last test's answers still on their way are not delivered into this one
				((VolleyTool) volley).getmRequestQueue().cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
					@Override
					public boolean apply(com.android.volley.Request<?> request) {
						return true;
					}
				});
				((VolleyTool) volley).getmRequestQueue().stop();
			}
			Object helper = getStatic(DatabaseHelper.class, "databaseHelper");
			if (helper != null) {
				((DatabaseHelper) helper).close();
			}
			for (String[] f : new String[][] {
					{"com.renlenia.cardson.net.tool.VolleyTool", "mInstance"},
					{"com.renlenia.cardson.db.DatabaseHelper", "databaseHelper"},
					{"com.renlenia.cardson.db.DatabaseHelperTemp", "databaseHelper"},
					{"com.renlenia.cardson.ScreenManager", "instance"},
					{"com.renlenia.cardson.util.PushMessageProxy", "instance"},
					{"com.renlenia.cardson.util.LocationTool", "locationTool"},
					{"com.renlenia.cardson.receiver.TANetworkStateReceiver", "receiver"},
					{"com.renlenia.cardson.util.Constant", "cookieUUID"},
					{"com.renlenia.cardson.view.ResultToast", "toast"}}) {
				setStatic(Class.forName(f[0]), f[1], null);
			}
			Constant.isMember = 0;
			// the application of this test registers with a receiver of its own
			com.renlenia.cardson.receiver.TANetworkStateReceiver
					.registerNetworkStateReceiver(RuntimeEnvironment.getApplication());
			com.renlenia.cardson.util.PushMessageProxy.pushMessageQueue.clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the server's answers on the path until the latch opens; returns the path's own route. */
	@SuppressWarnings("unchecked")
	public static StubServer.Route hold(String path, final java.util.concurrent.CountDownLatch latch) throws Exception {
		Field f = StubServer.class.getDeclaredField("routes");
		f.setAccessible(true);
		final StubServer.Route route = ((java.util.Map<String, StubServer.Route>) f.get(server())).get(path);
		server().route(path, req -> {
			latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
			return route.handle(req);
		});
		return route;
	}

	/** Runs the main looper until the condition holds (the server's answers arrive on it). */
	public static void idleUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				// the app's clock moves only when told: 100 ms a round, so its delayed steps come too
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for: " + what);
	}

	/** Idles the main looper long enough for the answers already asked for to arrive. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Builds and shows the activity that the code under test started last (of the given class). */
	public static <T extends Activity> T startedActivity(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no " + type.getSimpleName() + " was started", next);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits for the activity that the code under test starts next (of the given class) and shows it. */
	public static <T extends Activity> T awaitStarted(final Class<T> type) {
		final Intent[] found = new Intent[1];
		final Application app = RuntimeEnvironment.getApplication();
		idleUntil(type.getSimpleName() + " started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(app).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
						found[0] = next;
					}
				}
				return found[0] != null;
			}
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** A first run: the launcher, which shows the guide. */
	public static ActivityController<FrontPageActivity> launch() {
		reset();
		return Robolectric.buildActivity(FrontPageActivity.class).setup();
	}

	/** The launcher after the guide was seen, as a guest: returns the main screen it leads to. */
	public static MainActivity startAsGuest() {
		reset();
		SystemConfig.setGuided(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(FrontPageActivity.class).setup();
		return awaitStarted(MainActivity.class);
	}

	/**
	 * The launcher for a member who logged in on this device before: auto-login leads to the main screen,
	 * which is returned.
	 */
	public static MainActivity startAsMember(String mobile) {
		rememberMember(mobile);
		Robolectric.buildActivity(FrontPageActivity.class).setup();
		return awaitStarted(MainActivity.class);
	}

	/**
	 * What a member's earlier run left on this device: the bundled database with the shop type icons, the
	 * guide seen, and the member with its login token, as a login stores them.
	 */
	public static void rememberMember(String mobile) {
		reset();
		Application app = RuntimeEnvironment.getApplication();
		SystemConfig.setGuided(app);
		try {
			DBTool.getInstance().copyDatabase(app);
			for (com.renlenia.cardson.entity.ShopType t : DBTool.getInstance().getShopTypeListByParentId(app, 0)) {
				DBTool.getInstance().pushBitmapToDB(app, t);
			}
			JSONObject m = server().store.find("members", "Mobile", mobile);
			JSONObject stored = new JSONObject().put("member", new JSONObject(m.toString()));
			Constant.member = new com.renlenia.cardson.entity.Member();
			DBTool.getInstance().saveOrUpdateMember(stored, app);
			// as a new process has it, until the launcher reads the stored member
			Constant.member = new com.renlenia.cardson.entity.Member();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does what Android does with the services the app asked to start (Robolectric only records the
	 * requests): creates and starts each one of the given class, and returns the last.
	 */
	public static <T extends android.app.Service> T runStartedServices(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		T last = null;
		Intent next;
		java.util.List<Intent> others = new java.util.ArrayList<Intent>();
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (type.getName().equals(next.getComponent().getClassName())) {
				last = Robolectric.buildService(type, next).create().startCommand(0, 1).get();
			} else {
				others.add(next);
			}
		}
		for (Intent i : others) {
			app.startService(i);
		}
		assertNotNull("the app started no " + type.getSimpleName(), last);
		return last;
	}

	/** Every text a view tree shows, in order (a list's rows are built from its adapter). */
	public static String texts(android.view.View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != android.view.View.VISIBLE) {
			return;
		}
		if (v instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) v).getText()).append('|');
		}
		if (v instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
			android.widget.Adapter a = list.getAdapter();
			// a ticker's rows repeat without end: its first hundred
			for (int i = 0; a != null && i < Math.min(a.getCount(), 100); i++) {
				collect(a.getView(i, null, list), sb);
			}
		} else if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/**
	 * A user's click. The app drops a click that comes within a second (of wall-clock time) of the one
	 * before; a user's clicks are further apart than a test's, so the last click is forgotten first.
	 */
	public static void click(android.view.View v) {
		try {
			setStatic(com.renlenia.cardson.util.ClickEffectUtil.class, "lastClickTime", 0L);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		v.performClick();
	}

	/** The text of the toast shown last (the app's toasts carry their own view). */
	public static String lastToast() {
		android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() == null) {
			return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		}
		android.widget.TextView m = t.getView().findViewById(R.id.message);
		return m == null ? null : m.getText().toString();
	}

	/** Clicks the main screen's tab 0 (shops), 1 (cards), 2 (market) or 3 (mine). */
	public static void clickTab(MainActivity main, int index) {
		((android.widget.TabWidget) main.findViewById(R.id.tabwidget)).getChildTabViewAt(index).performClick();
	}

	public static Object getStatic(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		if (Modifier.isFinal(f.getModifiers())) {
			return;
		}
		f.set(null, value);
	}
}
