/*
 * Part of the backend stand-in (see StubServer): shop and card detail, favourites, actions and comments.
 * Routes registered here after the base groups replace a base route of the same path.
 * Tables of its own: shopDetails and cardDetails (what a shop or shop card shows beyond its base row), shopActions,
 * favourites (a member's shop, shop card or market card). Comments are the rows of MyCardApi's comments table
 * (ParentID 0 a comment, else a reply to it); a comment's photos are uploads of this server.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopDetailApi {

	static final String[] CARD_KEYS = {"ID", "Name", "BriefDesc", "MustPayMoney", "OriginalPrice", "Discount",
			"CanInstalment", "PeriodPayMoney", "FirstPayMoney", "FrozenMoney", "LimitCount", "SaleCount", "Label"};

	static final String[] CARD_DETAIL_KEYS = {"CardTypeID", "CardMoney", "CardTime", "BMoney", "KMoney", "BTimes",
			"KTimes", "CanRecommend"};

	static final String[] COMMENT_KEYS = {"ID", "IsAnonymous", "CreateTime", "Level", "MemberID", "ParentID",
			"PayOrderID", "Content", "ShopCardID", "ShopCardName", "ShopID", "ShopIsRead", "Status"};

	/** The favourite types of getFavovite, isCollection and deleteFavovite. */
	static final int SHOP = 1, SHOP_CARD = 2, MARKET_CARD = 3;

	static void register(final StubServer s) {
		s.route("/shop/getDetail", req -> {
			JSONObject shop = s.store.find("shops", "ID", req.get("shopID"));
			if (shop == null) {
				// the detail screens read the share fields (and the card one DicLabel) before the status
				return Api.fail("门店不存在").put("url", "").put("Name", "").put("urlPic", "");
			}
			double[] here = {req.getDouble("latitude", 0), req.getDouble("longitude", 0)};
			JSONObject o = shopInfo(s, shop, here);
			o.put("shopName", shop.optString("Name")).put("Tel", shop.optString("Mobile"));
			JSONArray cards = new JSONArray();
			for (JSONObject c : s.store.where("shopCards", "ShopID", shop.get("ID"))) {
				cards.put(card(s, c).put("Picture", c.optString("PicJson")));
			}
			o.put("cardList", cards).put("commentsList", comments(s, shop.get("ID"), 0, 1, 0, 3));
			JSONObject out = share(shop.optString("Name"), "shop/" + shop.get("ID"), shop.optString("PicJson"));
			out.put("DicLabel", Api.array(s.store.all("labels"))).put("shop", o);
			return out.put("nearshop", nearShops(s, shop, here));
		});
		s.route("/cards/getCardDetail", req -> {
			JSONObject c = s.store.find("shopCards", "ID", req.get("shopCardID"));
			JSONObject shop = c == null ? null : s.store.find("shops", "ID", c.get("ShopID"));
			if (shop == null) {
				return Api.fail("卡不存在").put("url", "").put("Name", "").put("urlPic", "").put("DicLabel", new JSONArray());
			}
			double[] here = {req.getDouble("Latitude", 0), req.getDouble("Longitude", 0)};
			JSONObject o = shopInfo(s, shop, here);
			copy(card(s, c), o);
			o.put("ShopName", shop.optString("Name")).put("Tel", shop.optString("Mobile")).put("ShopID", shop.get("ID"));
			o.put("ShopCardName", c.optString("Name")).put("Picture", c.optString("PicJson"));
			o.put("Shops", String.valueOf(shop.get("ID"))).put("Descript", detail(s, c).optString("Descript"));
			o.put("CommentsNum", o.get("CommentNum")).put("commentsList", comments(s, c.get("ID"), 1, 1, 0, 3));
			JSONObject out = share(c.optString("Name"), "card/" + c.get("ID"), c.optString("PicJson"));
			out.put("DicLabel", Api.array(s.store.all("labels"))).put("shopCard", o);
			return out.put("nearshop", nearShops(s, shop, here));
		});
		s.route("/action/getShopActionList", req -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : s.store.where("shopActions", "ShopID", req.get("shopID"))) {
				list.put(Api.pick(a, "Title", "Content"));
			}
			return Api.ok().put("list", list);
		});
		s.route("/shop/isCollection", req -> {
			JSONObject f = favourite(s, MemberApi.member(s, req), req.getInt("type", 0), req.get("id"));
			return f == null ? Api.fail(31, "未收藏") : Api.fail(21, "已收藏").put("id", f.get("ID"));
		});
		s.route("/shop/addCollection", req -> addFavourite(s, req, SHOP, req.get("shopID")));
		s.route("/cards/addCollection", req -> addFavourite(s, req, req.getInt("type", 1) == 2 ? MARKET_CARD
				: SHOP_CARD, req.get("cardID")));
		s.route("/memberinfo/deleteFavovite", req -> {
			JSONObject m = MemberApi.member(s, req);
			JSONObject f = favourite(s, m, req.getInt("favoviteType", 0), req.get("id"));
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (f == null) {
				return Api.fail("收藏不存在");
			}
			s.store.remove("favourites", "ID", f.get("ID"));
			return Api.ok();
		});
		s.route("/memberinfo/getFavovite", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			double[] here = {req.getDouble("latitude", 0), req.getDouble("longitude", 0)};
			int type = req.getInt("type", SHOP);
			JSONArray list = new JSONArray();
			for (JSONObject f : s.store.where("favourites", "MemberID", m.get("ID"))) {
				if (f.optInt("FavoviteType") == type) {
					JSONObject row = favouriteRow(s, f, here);
					if (row != null) {
						list.put(row.put("ID", f.get("ID")).put("FavoviteType", type));
					}
				}
			}
			return Api.ok().put("DicLabel", Api.array(s.store.all("labels"))).put("list", list);
		});
		s.route("/comments/comments", req -> {
			int shopOrCard = req.getInt("shopOrCard", 0);
			Object id = req.get("id");
			int size = req.getInt("pageSize", 20);
			JSONArray page = comments(s, id, shopOrCard, req.getInt("type", 1), req.getInt("pageIndex", 0) * size, size);
			JSONObject stats = new JSONObject();
			String[] counts = {"TotalCount", "PraiseCount", "MediumCount", "LowCount", "ShowCount"};
			for (int t = 1; t <= counts.length; t++) {
				stats.put(counts[t - 1], comments(s, id, shopOrCard, t, 0, Integer.MAX_VALUE).length());
			}
			JSONObject out = page.length() == 0 ? Api.fail(1, "暂无评价") : Api.ok();
			return out.put("stats", stats).put("comments", page);
		});
		s.route("/comments/uploadCommentsPic", req -> {
			JSONObject m = MemberApi.member(s, req);
			byte[] pic = req.files.get("comPic");
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (pic == null || pic.length == 0) {
				return Api.fail("请选择图片");
			}
			return Api.ok().put("picUrl", s.keepUpload("comment", m.get("ID"), pic));
		});
	}

	/** The share fields of a detail answer: the page, its name and its picture. */
	static JSONObject share(String name, String page, String picJson) throws JSONException {
		return Api.ok().put("url", "{server}/share/" + page).put("Name", name).put("urlPic", ShopApi.firstPic(picJson));
	}

	/** What the detail screens show of a shop: its base row, its details, its comments' mean and count. */
	static JSONObject shopInfo(StubServer s, JSONObject shop, double[] here) throws JSONException {
		JSONObject d = s.store.find("shopDetails", "ShopID", shop.get("ID"));
		JSONObject o = Api.pick(shop, "PicJson", "Address", "Latitude", "Longitude");
		o.put("SupervisionMode", (d != null ? d : shop).optInt("SupervisionMode", 2));
		for (String k : new String[] {"Description", "OpenTime", "BriefDesc"}) {
			o.put(k, (d != null && d.has(k) ? d : shop).optString(k));
		}
		JSONArray all = comments(s, shop.get("ID"), 0, 1, 0, Integer.MAX_VALUE);
		return o.put("Distance", distance(shop, here)).put("CommentLevel", level(all)).put("CommentsNum", all.length());
	}

	/** A shop card as the lists and the detail read it, its comment count and mean from its comments. */
	static JSONObject card(StubServer s, JSONObject c) throws JSONException {
		JSONObject o = Api.pick(c, CARD_KEYS);
		JSONObject d = detail(s, c);
		for (String k : CARD_DETAIL_KEYS) {
			o.put(k, (d.has(k) ? d : c).optDouble(k, 0));
		}
		JSONArray all = comments(s, c.get("ID"), 1, 1, 0, Integer.MAX_VALUE);
		return o.put("CommentNum", all.length()).put("CommentLevel", level(all));
	}

	static JSONObject detail(StubServer s, JSONObject card) {
		JSONObject d = s.store.find("cardDetails", "ShopCardID", card.opt("ID"));
		return d == null ? new JSONObject() : d;
	}

	/** The other shops of the shop's city, nearest first, each with its cards. */
	static JSONArray nearShops(StubServer s, JSONObject shop, double[] here) throws JSONException {
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject o : s.store.all("shops")) {
			if (!Store.same(o.get("ID"), shop.get("ID")) && o.optString("Area_City").equals(shop.optString("Area_City"))) {
				near.add(o);
			}
		}
		final double[] from = {shop.optDouble("Latitude", 0), shop.optDouble("Longitude", 0)};
		Collections.sort(near, (a, b) -> Double.compare(distance(a, from), distance(b, from)));
		JSONArray out = new JSONArray();
		for (JSONObject o : near) {
			JSONObject n = Api.pick(o, "ID", "Name", "PicJson", "Latitude", "Longitude");
			n.put("BriefDesc", shopInfo(s, o, here).optString("BriefDesc")).put("Distance", distance(o, here));
			JSONArray cards = new JSONArray();
			for (JSONObject c : s.store.where("shopCards", "ShopID", o.get("ID"))) {
				JSONObject k = card(s, c).put("ShopCardID", c.get("ID")).put("ShopCardName", c.optString("Name"));
				cards.put(k.put("About", c.optString("BriefDesc")));
			}
			out.put(n.put("CardList", cards).put("ShopCardCommentLevel", shopInfo(s, o, here).get("CommentLevel")));
		}
		return out;
	}

	/** Metres from the place (latitude, longitude) to the shop; 0 when the place is unknown. */
	static double distance(JSONObject shop, double[] here) {
		if (here[0] == 0 && here[1] == 0) {
			return 0;
		}
		return SearchApi.distance(here[0], here[1], shop.optDouble("Latitude", 0), shop.optDouble("Longitude", 0));
	}

	/**
	 * A page of the comments (not replies) of a shop (shopOrCard 0) or shop card (1), newest first, of a type: 1 all,
	 * 2 good (4-5 stars), 3 medium (2-3), 4 bad (0-1), 5 with photos.
	 */
	static JSONArray comments(StubServer s, Object id, int shopOrCard, int type, int from, int size)
			throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject k : s.store.where("comments", shopOrCard == 0 ? "ShopID" : "ShopCardID", id)) {
			int level = k.optInt("Level");
			boolean pics = new JSONArray(k.optString("Pics").length() == 0 ? "[]" : k.optString("Pics")).length() > 0;
			if (k.optInt("ParentID") == 0 && (type == 1 || type == 2 && level >= 4 || type == 3 && level >= 2
					&& level <= 3 || type == 4 && level <= 1 || type == 5 && pics)) {
				rows.add(k);
			}
		}
		Collections.sort(rows, (a, b) -> b.optString("CreateTime").compareTo(a.optString("CreateTime")));
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < (long) from + size; i++) {
			JSONObject k = rows.get(i);
			JSONObject o = Api.pick(k, COMMENT_KEYS);
			JSONObject m = s.store.find("members", "ID", k.opt("MemberID"));
			o.put("MemberName", m == null ? k.optString("MemberName") : m.optString("Name"));
			o.put("Mobile", m == null ? k.optString("Mobile") : m.optString("Mobile"));
			o.put("HeadPic", m == null ? "" : m.optString("HeadPic")).put("Pics", k.optString("Pics"));
			JSONArray replys = new JSONArray();
			for (JSONObject r : s.store.where("comments", "ParentID", k.get("ID"))) {
				replys.put(Api.pick(r, "Content", "CreateTime", "MemberID"));
			}
			out.put(o.put("Replys", replys.toString()));
		}
		return out;
	}

	/** The mean level of the comments, to one decimal. */
	static double level(JSONArray comments) {
		double sum = 0;
		for (int i = 0; i < comments.length(); i++) {
			sum += comments.optJSONObject(i).optInt("Level");
		}
		return comments.length() == 0 ? 0 : Math.round(sum * 10 / comments.length()) / 10.0;
	}

	/** The member's favourite of that type and object, or null. */
	static JSONObject favourite(StubServer s, JSONObject m, int type, String objectId) {
		for (JSONObject f : s.store.where("favourites", "ObjectID", objectId)) {
			if (m != null && Store.same(f.opt("MemberID"), m.opt("ID")) && f.optInt("FavoviteType") == type) {
				return f;
			}
		}
		return null;
	}

	static JSONObject addFavourite(StubServer s, StubServer.Request req, int type, String objectId) throws JSONException {
		JSONObject m = MemberApi.member(s, req);
		if (m == null || MemberApi.GUEST_MOBILE.equals(m.optString("Mobile"))) {
			return Api.notLoggedIn();
		}
		String[] table = {"shops", "ID", "shopCards", "ID", "trades", "TradeID"};
		if (s.store.find(table[type * 2 - 2], table[type * 2 - 1], objectId) == null) {
			return Api.fail("收藏的对象不存在");
		}
		JSONObject f = favourite(s, m, type, objectId);
		if (f == null) {
			f = new JSONObject().put("MemberID", m.get("ID")).put("FavoviteType", type).put("ObjectID", objectId);
			s.store.insert("favourites", "ID", f);
		}
		return Api.ok().put("id", f.get("ID"));
	}

	/** What the favourites screen shows of a favourite, by its type; null when its object is gone. */
	static JSONObject favouriteRow(StubServer s, JSONObject f, double[] here) throws JSONException {
		int type = f.optInt("FavoviteType");
		JSONObject trade = type == MARKET_CARD ? s.store.find("trades", "TradeID", f.opt("ObjectID")) : null;
		JSONObject card = s.store.find("shopCards", "ID", type == SHOP_CARD ? f.opt("ObjectID")
				: trade == null ? null : trade.opt("ccID"));
		JSONObject shop = s.store.find("shops", "ID", type == SHOP ? f.opt("ObjectID") : card == null ? null
				: card.opt("ShopID"));
		if (shop == null || type != SHOP && card == null || type == MARKET_CARD && trade == null) {
			return null;
		}
		JSONObject info = shopInfo(s, shop, here);
		JSONObject o = new JSONObject().put("ShopID", shop.get("ID")).put("ShopName", shop.optString("Name"));
		o.put("ShopLatitude", shop.opt("Latitude")).put("ShopLongitude", shop.opt("Longitude"));
		o.put("Description", info.get("Description")).put("Distance", info.get("Distance"));
		o.put("BriefDesc", info.get("BriefDesc")).put("SupervisionMode", info.get("SupervisionMode"));
		o.put("PicJson", shop.optString("PicJson")).put("CommentLevel", info.get("CommentLevel"));
		if (type == SHOP) {
			return o;
		}
		copy(card(s, card), o);
		o.put("ShopCardID", card.get("ID")).put("ShopCardName", card.optString("Name")).put("PicJson", card.optString("PicJson"));
		o.put("Price", card.opt("MustPayMoney"));
		if (type == SHOP_CARD) {
			return o;
		}
		JSONObject seller = s.store.find("members", "ID", trade.opt("SellerID"));
		o.put("Price", trade.opt("TradePrice")).put("PicJson", trade.optString("PicJson"));
		o.put("SupervisionMode", trade.optInt("SupervisionMode")).put("ShopCardStatus", trade.optInt("TradeStatus"));
		o.put("TradeStatus", trade.opt("TradeStatus")).put("PayStatus", trade.opt("PayStatus"));
		o.put("CardMoney", trade.opt("Money")).put("CardTime", trade.opt("Times"));
		o.put("MemberCardID", trade.opt("MemberCardID")).put("CardTypeID", trade.opt("CardTypeID"));
		return o.put("TradeID", trade.opt("TradeID")).put("TradeMobile", seller == null ? "" : seller.optString("Mobile"));
	}

	static void copy(JSONObject from, JSONObject into) throws JSONException {
		for (java.util.Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
	}
}
