/*
 * In-memory state of the backend stand-in (see StubServer): named tables of JSON rows, seeded from
 * stub-seed.json, and the login sessions (GLOBAL_API_UUID -> member row).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	private final JSONObject tables;
	private final Map<String, Object> sessions = new HashMap<String, Object>();

	public Store(JSONObject tables) {
		this.tables = tables;
	}

	/** The area seed files beside stub-seed.json; each adds rows to the tables it names. */
	static final String[] AREA_SEEDS = {"account", "gesture", "profile", "search", "detail", "mycard", "order",
			"trade", "money", "gold", "message", "setting", "home"};

	public static Store seeded() {
		try {
			JSONObject tables = new JSONObject(read("/stub-seed.json"));
			for (String area : AREA_SEEDS) {
				String more = read("/seed-" + area + ".json");
				if (more == null) {
					continue;
				}
				JSONObject o = new JSONObject(more);
				for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
					String k = it.next();
					JSONArray add = o.optJSONArray(k);
					JSONArray have = tables.optJSONArray(k);
					if (add != null && have != null) {
						for (int i = 0; i < add.length(); i++) {
							have.put(add.get(i));
						}
					} else {
						tables.put(k, o.get(k));
					}
				}
			}
			return new Store(tables);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed: " + e, e);
		}
	}

	private static String read(String resource) throws IOException {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bo.write(buf, 0, n);
			}
			return new String(bo.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** A seed value that is no table, e.g. the app version record. */
	public synchronized JSONObject object(String name) {
		return tables.optJSONObject(name);
	}

	public synchronized List<JSONObject> all(String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = tables.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	public synchronized List<JSONObject> where(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : all(table)) {
			if (same(row.opt(key), value)) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized JSONObject find(String table, String key, Object value) {
		List<JSONObject> rows = where(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a row; a row without the id key gets the next free number under it. */
	public synchronized JSONObject insert(String table, String idKey, JSONObject row) throws JSONException {
		if (!row.has(idKey)) {
			long max = 0;
			for (JSONObject r : all(table)) {
				max = Math.max(max, r.optLong(idKey));
			}
			row.put(idKey, max + 1);
		}
		JSONArray a = tables.optJSONArray(table);
		if (a == null) {
			a = new JSONArray();
			tables.put(table, a);
		}
		a.put(row);
		return row;
	}

	public synchronized int remove(String table, String key, Object value) throws JSONException {
		JSONArray a = tables.optJSONArray(table);
		JSONArray kept = new JSONArray();
		int removed = 0;
		for (int i = 0; a != null && i < a.length(); i++) {
			if (same(a.getJSONObject(i).opt(key), value)) {
				removed++;
			} else {
				kept.put(a.get(i));
			}
		}
		tables.put(table, kept);
		return removed;
	}

	/** Opens a session for a member row and returns its token. */
	public synchronized String login(JSONObject member) {
		String uuid = UUID.randomUUID().toString();
		sessions.put(uuid, member.opt("ID"));
		return uuid;
	}

	/** The member row of a session token, or null. */
	public synchronized JSONObject member(String session) {
		Object id = session == null ? null : sessions.get(session);
		return id == null ? null : find("members", "ID", id);
	}

	public synchronized void logout(String session) {
		sessions.remove(session);
	}

	static boolean same(Object a, Object b) {
		if (a == null || b == null || a == JSONObject.NULL) {
			return false;
		}
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		}
		return String.valueOf(a).equals(String.valueOf(b));
	}
}
