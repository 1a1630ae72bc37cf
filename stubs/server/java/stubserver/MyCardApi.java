/*
 * Part of the backend stand-in (see StubServer): the member's card detail, payments, records and secure codes.
 * Routes registered here after the base groups replace a base route of the same path.
 * Tables of its own: payRecords (a payment with a card), secureCodes (a code that opens a card once), comments (a
 * comment on a payment, and its replies).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves a member's cards from the stub store: the card detail, deleting a card, taking a card off
 * sale, the shops a card works at, paying with a card, creating a card from a one-time secure
 * code, and the payment records with their comments. Routes look up a card through card and a
 * payment through record, and both return null unless the row belongs to the session's member.
 * Paying checks the MD5 of the stored pay password, the card's state and date, and that the shop
 * is one that shops lists. It then uses take to work out how much comes from each field for the
 * money, the times and the given times. lower changes the card only after all three shares exist
 * and the amounts pass the checks. Each payment becomes a payRecords row that the record pages,
 * the pay detail and the comments read, and detail builds the card screen, adding the cash-back
 * terms from MoneyApi.backTerms.
 */
public class MyCardApi {

	static final String[] RECORD_KEYS = {"CardName", "ID", "CreateTime", "Status", "IsForFriend", "PayType", "Money",
			"Time", "BMoney", "KMoney", "BTime", "KTime", "payOrderID", "MemberIsRead", "IsComment"};

	static final String[] SHOP_KEYS = {"ID", "Name", "BriefDesc", "PicJson", "Description", "Address", "Latitude",
			"Longitude", "Tel"};

	/** The card states in which the app offers no payment. */
	static final String NOT_PAYABLE = ",0,2,3,4,6,7,8,10,11,12,";

	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		s.route("/cards/getUserCardDetail", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject c = card(s, m, req.get("memberCardID"));
			if (c == null) {
				return Api.fail("会员卡不存在");
			}
			return detail(s, c, req.getDouble("longitude", 0), req.getDouble("latitude", 0));
		});
		s.route("/cards/deleteUserCard", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject c = card(s, m, req.get("memberCardId"));
			if (c == null) {
				return Api.fail("会员卡不存在");
			}
			int status = c.optInt("Status");
			boolean used = c.optDouble("CardMoney", 0) + c.optDouble("CardKMoney", 0) + c.optDouble("CardBMoney", 0) == 0
					&& c.optInt("CardTime") + c.optInt("CardKTimes") + c.optInt("CardBTimes") == 0;
			if (!",0,3,5,6,11,12,".contains("," + status + ",") && !expired(c) && !used) {
				return Api.fail(87, "会员卡还可以使用，不能删除");
			}
			s.store.remove("memberCards", "MemberCardID", c.get("MemberCardID"));
			return Api.ok();
		});
		s.route("/trade/unsale", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject c = card(s, m, req.get("memberCardId"));
			if (!m.optString("PayPassword").equals(req.get("paypassword"))) {
				return Api.fail("支付密码错误");
			}
			if (c == null || c.optInt("Status") != 2) {
				return Api.fail(6, "该卡不在出售中");
			}
			c.put("Status", 1);
			s.store.remove("trades", "MemberCardID", c.get("MemberCardID"));
			return Api.ok();
		});
		s.route("/cards/getShopsList", req -> new JSONObject().put("shopList", shops(s, req.get("shopCardID"))));
		s.route("/cards/getUseShop", req -> new JSONObject().put("list", shops(s, req.get("shopCardID"))));
		s.route("/cards/payMoney", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject c = card(s, m, req.get("memberCardID"));
			// the pay screen sends the MD5 of the six digits
			if (m.optInt("IsSetPayPasswd") == 0 || !md5(m.optString("PayPassword")).equals(req.get("payPasswd"))) {
				return Api.fail("支付密码错误");
			}
			if (c == null || NOT_PAYABLE.contains("," + c.optInt("Status") + ",") || expired(c)) {
				return Api.fail("会员卡当前不能支付");
			}
			String shopId = req.get("shopID", "");
			JSONArray usable = shops(s, c.optString("ShopCardID"));
			boolean shopOk = false;
			for (int i = 0; i < usable.length(); i++) {
				shopOk |= shopId.equals(usable.getJSONObject(i).optString("ID"));
			}
			if (!shopOk) {
				return Api.fail("此卡不能在该商家使用");
			}
			double money = MoneyApi.cents(req.getDouble("money", 0));
			int time = req.getInt("time", 0);
			int giveTime = req.getInt("giveTime", 0);
			double[] fromMoney = take(c, money, "CardMoney", "CardKMoney", "CardBMoney");
			double[] fromTime = take(c, time, "CardTime");
			double[] fromGive = take(c, giveTime, "CardKTimes", "CardBTimes");
			if (money < 0 || time < 0 || giveTime < 0 || money + time + giveTime == 0
					|| fromMoney == null || fromTime == null || fromGive == null) {
				return Api.fail("余额或次数不足");
			}
			lower(c, fromMoney, "CardMoney", "CardKMoney", "CardBMoney");
			lower(c, fromTime, "CardTime");
			lower(c, fromGive, "CardKTimes", "CardBTimes");
			JSONObject shopCard = s.store.find("shopCards", "ID", c.opt("ShopCardID"));
			JSONObject r = new JSONObject();
			r.put("MemberCardID", c.get("MemberCardID")).put("MemberID", m.get("ID")).put("ShopID", Integer.parseInt(shopId));
			r.put("ShopCardID", c.opt("ShopCardID")).put("CardName", c.optString("Name"));
			r.put("CreateTime", now()).put("Status", 2).put("IsForFriend", 0).put("PayType", money > 0 ? 0 : 1);
			r.put("Money", fromMoney[0]).put("KMoney", fromMoney[1]).put("BMoney", fromMoney[2]);
			r.put("Time", (int) fromTime[0]).put("KTime", (int) fromGive[0]).put("BTime", (int) fromGive[1]);
			r.put("MemberIsRead", 0).put("IsComment", 0).put("Discount", shopCard == null ? "" : shopCard.opt("Discount"));
			s.store.insert("payRecords", "payOrderID", r);
			r.put("ID", r.get("payOrderID")).put("payNumber", String.format("P%s%06d",
					new SimpleDateFormat("yyyyMMdd").format(new Date()), r.getLong("payOrderID")));
			return Api.ok().put("PayOrderID", r.get("payOrderID"));
		});
		s.route("/cards/buyCardByCode", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject code = s.store.find("secureCodes", "Code", req.get("code", "").trim());
			if (code == null) {
				return Api.fail(24, "安全码不存在");
			}
			if (code.optInt("Used") != 0) {
				return Api.fail(25, "安全码已使用");
			}
			JSONObject shopCard = s.store.find("shopCards", "ID", code.opt("ShopCardID"));
			JSONObject shop = s.store.find("shops", "ID", shopCard.opt("ShopID"));
			long id = 0;
			for (JSONObject c : s.store.all("memberCards")) {
				id = Math.max(id, c.optLong("MemberCardID"));
			}
			Calendar limit = Calendar.getInstance();
			limit.add(Calendar.DAY_OF_YEAR, shopCard.optInt("interval", 365));
			JSONObject c = new JSONObject();
			c.put("MemberCardID", String.valueOf(id + 1)).put("MemberID", m.get("ID")).put("ShopCardID", shopCard.get("ID"));
			c.put("Name", shopCard.optString("Name")).put("CardNum", String.format("6001%08d", id + 1)).put("Status", 1);
			c.put("DateLimit", new SimpleDateFormat("yyyy-MM-dd").format(limit.getTime()));
			c.put("Discount", shopCard.opt("Discount")).put("ShopLatitude", shop.opt("Latitude"));
			c.put("ShopLongitude", shop.opt("Longitude"));
			c.put("ShopCardPicture", shopCard.optString("PicJson", "[]"));
			c.put("CardMoney", code.optDouble("CardMoney", 0)).put("CardTime", code.optInt("CardTime"));
			c.put("AllFriendCanSee", 1).put("AllPeopleCanSee", 1).put("CanSeeMembers", "");
			c.put("CardTypeID", code.optInt("CardTypeID", 1)).put("CardTypeName", code.optString("CardTypeName"));
			c.put("ShopAddress", shop.optString("Address")).put("ShopMobile", shop.optString("Mobile"));
			c.put("Shops", "1");
			c.put("ShopName", shop.optString("Name")).put("IsBind", 0).put("GetCardTime", now()).put("IsCode", 1);
			s.store.insert("memberCards", "MemberCardID", c);
			code.put("Used", 1);
			return Api.ok();
		});
		s.route("/cards/getUserCardPayRecords", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : s.store.where("payRecords", "MemberCardID", req.get("memberCardID"))) {
				if (Store.same(r.opt("MemberID"), m.get("ID"))) {
					rows.add(r);
				}
			}
			Collections.reverse(rows);
			JSONArray list = new JSONArray();
			int from = (Math.max(req.getInt("pageIndex", 1), 1) - 1) * PAGE_SIZE;
			for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
				list.put(Api.pick(rows.get(i), RECORD_KEYS));
			}
			return Api.ok().put("list", new JSONObject().put("list", list));
		});
		s.route("/cards/delPayRecords", req -> {
			JSONObject m = MemberApi.member(s, req);
			JSONObject r = record(s, m, req.get("payOrderID"));
			if (r == null) {
				return Api.fail("消费记录不存在");
			}
			s.store.remove("payRecords", "payOrderID", r.get("payOrderID"));
			return Api.ok();
		});
		s.route("/cards/cardPayDetail", req -> {
			JSONObject m = MemberApi.member(s, req);
			JSONObject r = record(s, m, req.get("payOrderID"));
			if (r == null) {
				return Api.fail("消费记录不存在");
			}
			r.put("MemberIsRead", 0);
			JSONObject c = s.store.find("memberCards", "MemberCardID", r.get("MemberCardID"));
			JSONObject shop = s.store.find("shops", "ID", r.opt("ShopID"));
			JSONObject d = Api.pick(r, "CreateTime", "Status", "BMoney", "KMoney", "BTime", "KTime", "Time", "payNumber",
					"Money", "ShopID", "IsComment", "ShopCardID");
			d.put("MemberCardName", r.optString("CardName")).put("MemberCardDiscount", r.opt("Discount"));
			d.put("ShopName", shop == null ? "" : shop.optString("Name"));
			d.put("Validity", c == null ? "" : c.optString("DateLimit")).put("CardNum", c == null ? "" : c.optString("CardNum"));
			JSONObject out = Api.ok().put("list", d);
			JSONObject comment = null;
			for (JSONObject k : s.store.where("comments", "PayOrderID", r.get("payOrderID"))) {
				if (k.optInt("ParentID") == 0) {
					comment = k;
				}
			}
			if (comment != null) {
				d.put("CommentsID", comment.get("ID")).put("CommentsStatus", comment.optInt("Status"));
				JSONObject shown = new JSONObject(comment.toString());
				JSONArray replys = new JSONArray();
				for (JSONObject k : s.store.where("comments", "ParentID", comment.get("ID"))) {
					replys.put(Api.pick(k, "Content", "CreateTime", "MemberID"));
				}
				out.put("commentsList", shown.put("Replys", replys.toString()));
			}
			return out;
		});
		// a comment on a payment (parentID 0, the comment screen after paying) or a reply to one (the record screen)
		s.route("/comments/commitComments", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject r = record(s, m, req.get("payOrderID"));
			int parent = req.getInt("parentID", 0);
			String content = ShopApi.twiceDecoded(req.get("content"));
			if (r == null) {
				return Api.fail("消费记录不存在");
			}
			if (parent == 0 && r.optInt("IsComment") != 0) {
				return Api.fail("该消费已评价");
			}
			if (parent != 0 && s.store.find("comments", "ID", parent) == null) {
				return Api.fail("评论不存在");
			}
			if (content.length() == 0) {
				return Api.fail("评论内容不能为空");
			}
			JSONObject k = new JSONObject();
			k.put("PayOrderID", r.get("payOrderID")).put("ShopID", r.opt("ShopID")).put("ShopCardID", r.opt("ShopCardID"));
			k.put("ShopCardName", r.optString("CardName")).put("MemberID", m.get("ID")).put("MemberName", m.optString("Name"));
			k.put("HeadPic", "").put("Level", req.getInt("level", 0)).put("Content", content);
			k.put("IsAnonymous", req.getInt("isAnonymous", 0)).put("ParentID", parent);
			k.put("Pics", ShopApi.twiceDecoded(req.get("picJson"))).put("CreateTime", now()).put("Status", 0);
			k.put("ShopIsRead", 0);
			s.store.insert("comments", "ID", k);
			if (parent == 0) {
				r.put("IsComment", 1);
			}
			return Api.ok().put("CreateTime", k.get("CreateTime")).put("GLOBAL_API_UUID", req.session);
		});
	}

	/** A card of the member, or null. */
	static JSONObject card(StubServer s, JSONObject member, String memberCardId) {
		JSONObject c = s.store.find("memberCards", "MemberCardID", memberCardId);
		return c != null && Store.same(c.opt("MemberID"), member.opt("ID")) ? c : null;
	}

	/** A payment of the session's member, or null. */
	static JSONObject record(StubServer s, JSONObject member, String payOrderId) {
		JSONObject r = s.store.find("payRecords", "payOrderID", payOrderId);
		return r != null && member != null && Store.same(r.opt("MemberID"), member.opt("ID")) ? r : null;
	}

	static boolean expired(JSONObject c) {
		return c.optString("DateLimit").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/**
	 * What an amount takes from the card's fields, in their order: the part of each, or null when they hold
	 * too little.
	 */
	static double[] take(JSONObject c, double amount, String... keys) {
		double[] part = new double[keys.length];
		double left = amount;
		for (int i = 0; i < keys.length; i++) {
			part[i] = MoneyApi.cents(Math.min(left, c.optDouble(keys[i], 0)));
			left = MoneyApi.cents(left - part[i]);
		}
		return left > 0 ? null : part;
	}

	/** Lowers the card's fields by the parts that take gave (counts stay whole). */
	static void lower(JSONObject c, double[] parts, String... keys) throws JSONException {
		for (int i = 0; i < keys.length; i++) {
			double v = MoneyApi.cents(c.optDouble(keys[i], 0) - parts[i]);
			c.put(keys[i], keys[i].contains("Time") ? (Object) (int) v : (Object) v);
		}
	}

	/** The shops where a shop card can be used: the shops of the card's shop ID. */
	static JSONArray shops(StubServer s, String shopCardId) throws JSONException {
		JSONObject shopCard = s.store.find("shopCards", "ID", shopCardId);
		JSONArray list = new JSONArray();
		for (JSONObject shop : s.store.where("shops", "ID", shopCard == null ? null : shopCard.get("ShopID"))) {
			JSONObject o = Api.pick(shop, SHOP_KEYS);
			o.put("Tel", shop.optString("Mobile"));
			for (String k : SHOP_KEYS) {
				if (!o.has(k)) {
					o.put(k, "");
				}
			}
			list.put(o);
		}
		return list;
	}

	/** The card detail the card screen reads. */
	static JSONObject detail(StubServer s, JSONObject c, double longitude, double latitude) throws JSONException {
		JSONObject shopCard = s.store.find("shopCards", "ID", c.opt("ShopCardID"));
		JSONObject shop = s.store.find("shops", "ID", shopCard == null ? null : shopCard.opt("ShopID"));
		if (shop == null) {
			shop = new JSONObject();
		}
		if (shopCard == null) {
			shopCard = new JSONObject();
		}
		List<JSONObject> records = s.store.where("payRecords", "MemberCardID", c.get("MemberCardID"));
		int isComment = records.isEmpty() ? 2 : 1;
		int unread = 0;
		for (JSONObject r : records) {
			isComment = r.optInt("IsComment") == 0 ? 0 : isComment;
			unread += r.optInt("MemberIsRead");
		}
		JSONObject d = new JSONObject();
		d.put("ShopAddress", shop.optString("Address")).put("ShopName", shop.optString("Name")).put("Distance",
				ShopDetailApi.distance(shop, new double[] {latitude, longitude}));
		d.put("OpenTime", shop.optString("OpenTime")).put("ShopLatitude", shop.optDouble("Latitude", 0));
		d.put("ShopLongitude", shop.optDouble("Longitude", 0)).put("ShopMobile", shop.optString("Mobile"));
		d.put("ShopID", shop.optInt("ID")).put("ShopLogo", shop.optString("PicJson"));
		d.put("TradePrice", c.optDouble("TradePrice", 0)).put("CanTrade", c.optInt("CanTrade", 1));
		d.put("IsComment", isComment).put("MemberIsRead", unread).put("CardName", c.optString("Name"));
		d.put("CardDiscount", c.optString("Discount")).put("status", c.optInt("Status"));
		d.put("CardPicture", shopCard.optString("PicJson", c.optString("ShopCardPicture")));
		d.put("CardTime", c.optInt("CardTime")).put("Shops", c.optString("Shops")).put("CardMoney", c.optDouble("CardMoney", 0));
		d.put("CardTypeID", c.optInt("CardTypeID")).put("ShopCardDescript", shopCard.optString("BriefDesc"));
		d.put("DateLimit", c.optString("DateLimit")).put("MemberPhoto", c.optString("MemberPhoto"));
		d.put("ShopCardID", c.opt("ShopCardID")).put("CanInstalment", shopCard.optInt("CanInstalment"));
		for (String k : new String[] {"PeriodPayMoney", "FirstPayMoney", "FrozenMoney", "MustPayMoney"}) {
			d.put(k, shopCard.optDouble(k, 0));
		}
		d.put("OweMoney", c.optDouble("OweMoney", 0)).put("balance", c.optDouble("CardMoney", 0) - c.optDouble("OweMoney", 0));
		d.put("PayOrderID", c.optInt("PayOrderID")).put("SupervisionMode", c.optInt("SupervisionMode"));
		d.put("CardBMoney", c.optDouble("CardBMoney", 0)).put("CardKMoney", c.optDouble("CardKMoney", 0));
		d.put("CardBTimes", c.optInt("CardBTimes")).put("CardKTimes", c.optInt("CardKTimes"));
		JSONObject out = Api.ok().put("NewDate", now());
		d.put("BackCardMoney", MoneyApi.backTerms(s, c, out)).put("IsCode", c.optInt("IsCode"));
		return out.put("MemberCard", d);
	}
}
