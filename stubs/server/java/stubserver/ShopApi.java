/*
 * Part of the backend stand-in (see StubServer): shops, shop cards, the shop tab's featured sections, shop types, areas
 * and the app version.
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
			String city = twiceDecoded(req.get("province"));
			String district = twiceDecoded(req.get("city"));
			double[] here = {req.getDouble("latitude", 0), req.getDouble("longitude", 0)};
			JSONObject out = Api.ok();
			out.put("GLOBAL_API_UUID", req.session == null ? "" : req.session);
			out.put("DicLabel", Api.array(s.store.all("labels")));
			// the city's cards, each with its shop's distance; the recommended ones first
			List<JSONObject> maybeLike = new ArrayList<JSONObject>();
			int recommended = 0;
			for (JSONObject card : s.store.all("shopCards")) {
				JSONObject shop = s.store.find("shops", "ID", card.opt("ShopID"));
				if (shop != null && inPlace(shop, city, district)) {
					JSONObject row = Api.pick(card, MAYBE_LIKE_KEYS).put("interval", ShopDetailApi.distance(shop, here));
					if (s.store.find("recommendCards", "ShopCardID", card.get("ID")) != null) {
						maybeLike.add(recommended++, row);
					} else {
						maybeLike.add(row);
					}
				}
			}
			out.put("RecommendCount", recommended);
			JSONArray ads = new JSONArray();
			for (JSONObject ad : inCity(s, "homeAds", city)) {
				ads.put(Api.pick(ad, "Pic", "title", "skip"));
			}
			JSONArray actions = new JSONArray();
			for (JSONObject action : inCity(s, "homeActions", city)) {
				actions.put(Api.pick(action, "PicJson"));
			}
			out.put("list", new JSONObject().put("advertisements", new JSONArray().put(new JSONObject().put("data",
					ads.toString()))).put("action", actions).put("maybeLike", Api.array(maybeLike)));
			JSONArray headlines = new JSONArray();
			for (JSONObject h : inCity(s, "headlines", city)) {
				headlines.put(Api.pick(h, "HeadlinesType", "Title"));
			}
			out.put("Headlines", headlines).put("Template", Api.array(s.store.all("homeModules")));
			// the city's latest weekly
			for (JSONObject weekly : inCity(s, "weeklies", city)) {
				out.put("Weekly", Api.pick(weekly, "Area_Province", "CreateTime", "HIts", "ID", "IndexPic", "IsIndex",
						"IsOnline", "Pic", "Praises", "Summary", "Title", "Url"));
			}
			JSONArray stars = new JSONArray();
			for (JSONObject star : s.store.all("starShops")) {
				JSONObject shop = s.store.find("shops", "ID", star.opt("ShopID"));
				if (shop != null && inPlace(shop, city, "")) {
					stars.put(new JSONObject(star.toString()).put("ShopName", shop.opt("Name"))
							.put("Area_Province", shop.opt("Area_Province")).put("ShopPic", firstPic(shop.optString("PicJson"))));
				}
			}
			JSONArray recommend = new JSONArray();
			for (JSONObject r : s.store.all("recommendCards")) {
				JSONObject card = s.store.find("shopCards", "ID", r.opt("ShopCardID"));
				JSONObject shop = card == null ? null : s.store.find("shops", "ID", card.opt("ShopID"));
				if (shop != null && inPlace(shop, city, "")) {
					recommend.put(new JSONObject().put("ShopCardID", card.get("ID")).put("Pic", firstPic(card.optString("PicJson"))));
				}
			}
			out.put("StarShop", stars).put("RecommendCard", recommend);
			ShopDetailApi.copy(s.store.object("homePages"), out);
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

	/** The rows of a table of the shop tab's sections that are for the city (all when none is given). */
	static List<JSONObject> inCity(StubServer s, String table, String city) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : s.store.all(table)) {
			if (inPlace(r, city, "")) {
				rows.add(r);
			}
		}
		return rows;
	}

	/** The first picture of a PicJson list ("" for none). */
	static String firstPic(String picJson) throws JSONException {
		JSONArray pics = new JSONArray(picJson == null || picJson.length() == 0 ? "[]" : picJson);
		return pics.length() == 0 ? "" : pics.getJSONObject(0).optString("Pic");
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
