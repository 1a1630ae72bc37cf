/*
 * Part of the backend stand-in (see StubServer): shop and card search, hot keywords, shop types and the zones.
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchApi {

	/** Rows per page (the app's Constant.PAGE_COUNT); pageIndex counts from 0. */
	static final int PAGE_COUNT = 20;
	/** How many keywords the hot list shows. */
	static final int HOT_COUNT = 7;

	static void register(final StubServer s) {
		s.route("/shop/getSearchList", req -> {
			if (req.get("clickEntry") != null) {
				countKeyword(s, text(req, "keyword"));
			}
			return page(s, req, searchShops(s, req, text(req, "keyword"), req.get("typeID", "0")), true);
		});
		s.route("/shop/getShopCardList", req -> page(s, req,
				searchShops(s, req, text(req, "keyword"), req.get("typeID", "0")), false));
		s.route("/shop/getHotKeyList", req -> {
			List<JSONObject> hot = s.store.all("hotKeys");
			Collections.sort(hot, Comparator.comparingInt((JSONObject k) -> -k.optInt("SearchCount")));
			JSONObject out = Api.ok();
			out.put("list", Api.array(hot.subList(0, Math.min(HOT_COUNT, hot.size()))));
			return out;
		});
		s.route("/index/experienceZone", req -> zone(s, req, "IsExperience", "体验卡专区", "zone/experience"));
		s.route("/index/periodZone", req -> zone(s, req, "CanInstalment", "分期专区", "zone/period"));
	}

	/**
	 * The app URL-encodes text values twice and RequestHelper once more; the form decoding undid one,
	 * this undoes the other two.
	 */
	static String text(StubServer.Request req, String key) {
		String v = req.get(key, "");
		return URLDecoder.decode(URLDecoder.decode(v, StandardCharsets.UTF_8), StandardCharsets.UTF_8).trim();
	}

	/** A keyword searched from the search page (its first load carries clickEntry) counts towards the hot list. */
	static void countKeyword(StubServer s, String keyword) throws JSONException {
		if (keyword.length() == 0) {
			return;
		}
		synchronized (s.store) {
			JSONObject hot = s.store.find("hotKeys", "KeyWord", keyword);
			if (hot == null) {
				s.store.insert("hotKeys", "ID", new JSONObject().put("KeyWord", keyword).put("SearchCount", 1)
						.put("CreateTime", "").put("ItemCount", 0).put("PageIndex", 0).put("ShopTag", "")
						.put("ShopType", 0).put("TotalCount", 0));
			} else {
				hot.put("SearchCount", hot.optInt("SearchCount") + 1);
			}
		}
	}

	/**
	 * The shops of the sent city (areaProvince), district (areaCity) and landmark (areaTag, part of the
	 * address), of the type or one of its children (typeID; "0" or none is every type), whose name,
	 * address, type or a card contains the keyword; sorted by the sort value, each with its distance from
	 * the sent position and its cards.
	 */
	static List<JSONObject> searchShops(StubServer s, StubServer.Request req, String keyword, String typeId)
			throws JSONException {
		String city = text(req, "areaProvince");
		String district = text(req, "areaCity");
		String tag = text(req, "areaTag");
		double lat = req.getDouble("latitude", 0);
		double lng = req.getDouble("longitude", 0);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : s.store.all("shops")) {
			JSONObject type = s.store.find("shopTypes", "ID", shop.opt("ShopTypeID"));
			List<JSONObject> cards = s.store.where("shopCards", "ShopID", shop.opt("ID"));
			if (!ShopApi.inPlace(shop, city, district) || !shop.optString("Address").contains(tag)
					|| !ofType(type, typeId) || !matches(shop, type, cards, keyword)) {
				continue;
			}
			JSONObject row = new JSONObject(shop.toString()).put("BriefDesc", shop.optString("BriefDesc"));
			row.put("Distance", lat == 0 && lng == 0 ? 0
					: distance(lat, lng, shop.optDouble("Latitude"), shop.optDouble("Longitude")));
			JSONArray cardList = new JSONArray();
			double low = Double.MAX_VALUE, high = 0;
			int sales = 0;
			for (JSONObject c : cards) {
				cardList.put(card(c, row));
				low = Math.min(low, c.optDouble("MustPayMoney"));
				high = Math.max(high, c.optDouble("MustPayMoney"));
				sales += c.optInt("SaleCount");
			}
			row.put("CardList", cardList).put("low", low).put("high", high).put("sales", sales);
			found.add(row);
		}
		Collections.sort(found, order(req.get("sort", "1")));
		return found;
	}

	static boolean ofType(JSONObject type, String typeId) {
		return "0".equals(typeId) || "".equals(typeId) || (type != null
				&& (typeId.equals(type.optString("ID")) || typeId.equals(type.optString("ParentID"))));
	}

	static boolean matches(JSONObject shop, JSONObject type, List<JSONObject> cards, String keyword) {
		if (shop.optString("Name").contains(keyword) || shop.optString("Address").contains(keyword)
				|| (type != null && type.optString("Name").contains(keyword))) {
			return true;
		}
		for (JSONObject c : cards) {
			if (c.optString("Name").contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** 1 nearest, 2 most sold, 3 newest, 4 cheapest card, 5 dearest card; ties by id. */
	static Comparator<JSONObject> order(String sort) {
		Comparator<JSONObject> byId = Comparator.comparingLong(r -> r.optLong("ID"));
		switch (sort) {
		case "2":
			return Comparator.comparingInt((JSONObject r) -> -r.optInt("sales")).thenComparing(byId);
		case "3":
			return byId.reversed();
		case "4":
			return Comparator.comparingDouble((JSONObject r) -> r.optDouble("low")).thenComparing(byId);
		case "5":
			return Comparator.comparingDouble((JSONObject r) -> -r.optDouble("high")).thenComparing(byId);
		default:
			return Comparator.comparingDouble((JSONObject r) -> r.optDouble("Distance")).thenComparing(byId);
		}
	}

	/** A card as the lists read it, with its shop's distance and picture. */
	static JSONObject card(JSONObject c, JSONObject shop) throws JSONException {
		JSONObject o = Api.pick(c, "CommentLevel", "PicJson");
		for (String k : new String[] {"LimitCount", "SaleCount", "MustPayMoney", "CanInstalment", "PeriodPayMoney",
				"FirstPayMoney", "FrozenMoney", "OriginalPrice", "CommentNum"}) {
			o.put(k, c.optDouble(k, 0));
		}
		return o.put("Label", c.optString("Label")).put("ShopCardID", c.opt("ID")).put("ShopCardName", c.opt("Name")).put("About", c.optString("BriefDesc"))
				.put("Distance", shop.opt("Distance"));
	}

	/**
	 * Page pageIndex of the rows: the shops with their cards, or (shopLevel false) the cards themselves.
	 * Status 0 with rows, 1 when the page is empty; the label dictionary comes with every answer.
	 */
	static JSONObject page(StubServer s, StubServer.Request req, List<JSONObject> shops, boolean shopLevel)
			throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject shop : shops) {
			if (shopLevel) {
				rows.add(shop);
			} else {
				JSONArray cards = shop.getJSONArray("CardList");
				for (int i = 0; i < cards.length(); i++) {
					rows.add(cards.getJSONObject(i));
				}
			}
		}
		int from = Math.max(0, req.getInt("pageIndex", 0)) * PAGE_COUNT;
		List<JSONObject> pageRows = rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_COUNT, rows.size()));
		JSONObject out = pageRows.isEmpty() ? Api.fail(1, "没有数据") : Api.ok();
		out.put("DicLabel", Api.array(s.store.all("labels")));
		out.put("list", Api.array(pageRows));
		return out;
	}

	/**
	 * A zone: the shops of the sent city, nearest first, with only their cards that carry the flag. The
	 * older zone screens send pageIndex and read a page of cards, with the zone's page to share (named
	 * name, its picture the page's first card's); the newer ones read all the shops.
	 */
	static JSONObject zone(StubServer s, StubServer.Request req, String flag, String name, String page)
			throws JSONException {
		List<JSONObject> shops = new ArrayList<JSONObject>();
		for (JSONObject shop : searchShops(s, req, "", "0")) {
			JSONArray cards = shop.getJSONArray("CardList");
			JSONArray kept = new JSONArray();
			for (int i = 0; i < cards.length(); i++) {
				JSONObject c = s.store.find("shopCards", "ID", cards.getJSONObject(i).opt("ShopCardID"));
				if (c.optInt(flag) == 1) {
					kept.put(cards.getJSONObject(i));
				}
			}
			if (kept.length() > 0) {
				shops.add(shop.put("CardList", kept));
			}
		}
		if (req.get("pageIndex") != null) {
			JSONObject out = page(s, req, shops, false);
			JSONArray list = out.getJSONArray("list");
			return out.put("url", "{server}/share/" + page).put("Name", name)
					.put("urlPic", list.length() == 0 ? "" : ShopApi.firstPic(list.getJSONObject(0).optString("PicJson")));
		}
		JSONObject out = shops.isEmpty() ? Api.fail(1, "没有数据") : Api.ok();
		out.put("DicLabel", Api.array(s.store.all("labels")));
		out.put("list", Api.array(shops));
		return out;
	}

	/** Metres between two positions on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(2 * 6378137.0 * Math.asin(Math.sqrt(h)));
	}
}
