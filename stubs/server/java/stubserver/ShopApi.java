/*
 * Part of the backend stand-in (see StubServer): shops, shop cards, shop types, areas and the app version.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShopApi {

	static final String[] MAYBE_LIKE_KEYS = {"PicJson", "Discount", "ID", "interval", "MustPayMoney", "Name",
			"SaleCount", "LimitCount", "BriefDesc", "ShopID", "CanInstalment", "PeriodPayMoney", "FirstPayMoney",
			"FrozenMoney", "OriginalPrice", "CommentNum", "CommentLevel", "Label"};

	static void register(final StubServer s) {
		s.route("/index/getMaybeLikeNew", req -> {
			JSONObject out = Api.ok();
			out.put("GLOBAL_API_UUID", req.session == null ? "" : req.session);
			out.put("DicLabel", Api.array(s.store.all("labels")));
			JSONArray maybeLike = new JSONArray();
			for (JSONObject card : s.store.all("shopCards")) {
				JSONObject shop = s.store.find("shops", "ID", card.opt("ShopID"));
				if (shop != null && inPlace(shop, twiceDecoded(req.get("province")), twiceDecoded(req.get("city")))) {
					maybeLike.put(Api.pick(card, MAYBE_LIKE_KEYS));
				}
			}
			out.put("list", new JSONObject().put("action", new JSONArray()).put("maybeLike", maybeLike));
			return out;
		});
		s.route("/shop/getList", req -> changedSince(s, "areas", req.get("updatetime")));
		s.route("/shop/getTypeList", req -> changedSince(s, "shopTypes", req.get("updatetime")));
		s.route("/version/getVersionInfo", req -> {
			JSONObject out = Api.ok();
			out.put("version", s.store.object("appVersion"));
			out.put("versionLog", Api.array(s.store.all("versionLog")));
			return out;
		});
	}

	/** A shop lies in the city (name without its suffix) and, when one is chosen, in the district. */
	static boolean inPlace(JSONObject shop, String city, String district) {
		return (city.length() == 0 || shop.optString("Area_City").startsWith(city)
				|| shop.optString("Area_Province").startsWith(city))
				&& (district.length() == 0 || shop.optString("Area_District").equals(district));
	}

	/** The app URL-encodes these parameters twice before the request encodes them (undone already). */
	static String twiceDecoded(String v) {
		return v == null ? "" : URLDecoder.decode(URLDecoder.decode(v, StandardCharsets.UTF_8),
				StandardCharsets.UTF_8).trim();
	}

	/** Rows updated after the given time ("yyyy-MM-dd HH:mm:ss"; none = all) and the newest update time. */
	static JSONObject changedSince(StubServer s, String table, String since) throws JSONException {
		String from = since == null ? "" : URLDecoder.decode(since, StandardCharsets.UTF_8);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String max = from;
		for (JSONObject r : s.store.all(table)) {
			String t = r.optString("UpdateTime");
			if (t.compareTo(from) > 0) {
				rows.add(r);
				if (t.compareTo(max) > 0) {
					max = t;
				}
			}
		}
		JSONObject out = Api.ok();
		out.put("maxTime", new JSONArray().put(new JSONObject().put("MaxTime", max)));
		out.put("list", Api.array(rows));
		return out;
	}
}
