/*
 * Part of the backend stand-in (see StubServer): the answers' common forms and the list of path groups.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class Api {

	static void registerAll(StubServer s) {
		MemberApi.register(s);
		ShopApi.register(s);
		CardApi.register(s);
		AccountApi.register(s);
		GestureApi.register(s);
		ProfileApi.register(s);
		SearchApi.register(s);
		ShopDetailApi.register(s);
		MyCardApi.register(s);
		OrderApi.register(s);
		TradeApi.register(s);
		MoneyApi.register(s);
		GoldApi.register(s);
		MessageApi.register(s);
		SettingApi.register(s);
	}

	public static JSONObject ok() {
		try {
			return new JSONObject().put("status", 0).put("result", "成功");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject fail(String message) {
		return fail(1, message);
	}

	public static JSONObject fail(int status, String message) {
		try {
			return new JSONObject().put("status", status).put("result", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The answer for a path that needs a logged-in member when the session has none. */
	public static JSONObject notLoggedIn() {
		return fail(2, "请先登录");
	}

	public static JSONArray array(Collection<JSONObject> rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(r);
		}
		return a;
	}

	/** A copy of a row with only the given keys (those it has). */
	public static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (row.has(k)) {
				o.put(k, row.get(k));
			}
		}
		return o;
	}
}
