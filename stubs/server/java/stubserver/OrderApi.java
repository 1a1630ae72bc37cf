/*
 * Part of the backend stand-in (see StubServer): card orders, pay channels and payment results.
 * Routes registered here after the base groups replace a base route of the same path.
 *
 * An order (table payOrders) is for a shop card (ShopCardID) or a market trade (TradeID); Status 0 unpaid,
 * 1 paid, 2 cancelled. It holds the member's gifts it uses (giftMoneys.UsedPayOrderID) and has a bill
 * (table bills). Paying is billing: only markPaid, a test's own call, makes an order paid; then the card
 * is the member's (memberCards).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class OrderApi {

	static final int UNPAID = 0;
	static final int PAID = 1;
	static final int CANCELLED = 2;

	static final String[] PAY_TYPE_KEYS = {"ID", "ApiUrl", "Desc", "IsWap", "Logo", "MaxAmount", "Name", "PopDesc"};

	static final String[] GIFT_KEYS = {"ID", "LimitForShopTypeIDs", "KMoney", "GiftMoneyTypeID", "LimitForShopIDs",
			"ExpireTime", "Createtime", "MinUseMoney", "MinUseMoneyText", "IsAdd"};

	/** The bill page of an order (a page of the product's web server, like the cashier page the app names). */
	static final String BILL_PAGE = "https://api.payments.example/pay/detail?payOrderID=";

	static void register(final StubServer s) {
		s.route("/cards/getOrder", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject card = s.store.find("shopCards", "ID", req.get("shopCardID"));
			if (card == null) {
				return Api.fail("该卡不存在");
			}
			JSONObject shop = s.store.find("shops", "ID", card.opt("ShopID"));
			JSONObject order = null;
			for (JSONObject o : s.store.where("payOrders", "MemberID", m.get("ID"))) {
				if (o.optInt("Status") == UNPAID && !o.has("TradeID") && Store.same(o.opt("ShopCardID"), card.get("ID"))) {
					order = o;
				}
			}
			JSONObject out = Api.ok();
			if (order != null) {
				out.put("payOrder", Api.pick(order, "GiftMoneyIDs", "PayOrderID", "IsCode", "RecommendMobile",
						"KDisctMoney"));
			}
			JSONArray all = new JSONArray();
			JSONArray general = new JSONArray();
			JSONArray specific = new JSONArray();
			for (JSONObject g : s.store.where("giftMoneys", "MemberID", m.get("ID"))) {
				if (g.optInt("Status") != 1 || validDays(g) < 0) {
					continue;
				}
				JSONObject item = Api.pick(g, GIFT_KEYS);
				JSONObject holder = holder(s, g);
				item.put("Status", holder != null && holder != order ? 4 : 1);
				item.put("IsCanUse", applies(g, shop) && card.optDouble("MustPayMoney") >= g.optDouble("MinUseMoney") ? 1 : 0);
				item.put("CurrentOrder", holder != null && holder == order);
				item.put("UsedPayOrderID", holder == null ? 0 : holder.getLong("PayOrderID"));
				item.put("validity", validDays(g));
				if (holder != null) {
					item.put("PayCreateTime", holder.opt("CreateTime")).put("PayShopName", holder.opt("ShopName"))
							.put("PayCardName", holder.opt("CardName")).put("PayMoney", holder.opt("Money"))
							.put("PayPayMoney", holder.opt("PayMoney"));
				}
				all.put(item);
				boolean isGeneral = "*".equals(g.optString("LimitForShopIDs")) && "*".equals(g.optString("LimitForShopTypeIDs"));
				(isGeneral ? general : specific).put(item);
			}
			out.put("list", all).put("list_GeneralGift", general).put("list_SpecificGift", specific);
			return out;
		});
		s.route("/cards/buyNewCard", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject card = s.store.find("shopCards", "ID", req.get("shopCardID"));
			if (card == null) {
				return Api.fail("该卡不存在");
			}
			if (card.optInt("LimitCount") != 0 && card.optInt("SaleCount") >= card.optInt("LimitCount")) {
				return Api.fail("该卡已售完");
			}
			JSONObject shop = s.store.find("shops", "ID", card.opt("ShopID"));
			JSONObject order = null;
			if (req.getInt("payOrderID", 0) != 0) {
				order = s.store.find("payOrders", "PayOrderID", req.getInt("payOrderID", 0));
				if (order == null || !Store.same(order.opt("MemberID"), m.get("ID")) || order.optInt("Status") != UNPAID) {
					return Api.fail("订单已失效，请重新下单");
				}
			}
			List<JSONObject> gifts = new ArrayList<JSONObject>();
			double giftMoney = 0;
			for (String id : req.get("giftMoneyIDs", "").split(",")) {
				if (id.trim().length() == 0) {
					continue;
				}
				JSONObject g = s.store.find("giftMoneys", "ID", id.trim());
				if (g == null || !Store.same(g.opt("MemberID"), m.get("ID")) || g.optInt("Status") != 1
						|| validDays(g) < 0 || !applies(g, shop)
						|| card.optDouble("MustPayMoney") < g.optDouble("MinUseMoney")) {
					return Api.fail("所选礼金不可用");
				}
				JSONObject holder = holder(s, g);
				if (holder != null && holder != order) {
					return Api.fail("所选礼金已被其他未支付账单使用");
				}
				gifts.add(g);
				giftMoney += g.optDouble("KMoney");
			}
			boolean instalment = "1".equals(req.get("isInstalment")) && card.optInt("CanInstalment") == 1;
			double due = instalment ? card.optDouble("FirstPayMoney") : card.optDouble("MustPayMoney");
			boolean isNew = order == null;
			if (isNew) {
				order = new JSONObject().put("MemberID", m.get("ID")).put("ShopCardID", card.get("ID"))
						.put("Status", UNPAID).put("CreateTime", now());
			} else {
				release(s, order);
			}
			order.put("ShopID", card.opt("ShopID")).put("CardName", card.opt("Name"))
					.put("ShopName", shop == null ? "" : shop.opt("Name")).put("Money", card.opt("MustPayMoney"))
					.put("PayMoney", Math.max(0, due - giftMoney)).put("GiftMoney", giftMoney)
					.put("GiftMoneyIDs", req.get("giftMoneyIDs", "")).put("IsCode", req.getInt("isCode", 0))
					.put("IsInstalment", instalment ? 1 : 0).put("KDisctMoney", 0)
					.put("RecommendMobile", ShopApi.twiceDecoded(req.get("referrer")));
			if (isNew) {
				newOrder(s, order, card.opt("PicJson"));
			}
			for (JSONObject g : gifts) {
				g.put("UsedPayOrderID", order.get("PayOrderID"));
			}
			JSONObject out = Api.ok();
			out.put("isRead", isNew ? "1" : "0").put("payOrderID", order.get("PayOrderID"))
					.put("createTime", order.get("CreateTime")).put("payOrderNum", order.get("PayOrderNum"));
			return out;
		});
		s.route("/pay/getPayTypeLists", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject order = order(s, m, req.get("payorderid"));
			if (order == null) {
				return Api.fail("订单不存在");
			}
			return payTypes(s, m, order.optDouble("PayMoney"));
		});
		s.route("/trade/getPayTypeListForTrade", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			return payTypes(s, m, req.getDouble("money", 0));
		});
		s.route("/pay/cancelorderclient", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject order = order(s, m, req.get("poid"));
			if (order == null) {
				return Api.fail("订单不存在");
			}
			if (order.optInt("Status") != UNPAID) {
				return Api.fail(order.optInt("Status") == PAID ? "订单已支付，不能取消" : "订单已取消");
			}
			order.put("Status", CANCELLED);
			release(s, order);
			setBillStatus(s.store, order, CANCELLED);
			return Api.ok();
		});
		s.route("/trade/buyCard", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject trade = s.store.find("trades", "TradeID", req.get("tradeID"));
			if (trade == null || trade.optInt("TradeStatus") != 0) {
				return Api.fail("该卡已下架或已售出");
			}
			if (Store.same(trade.opt("SellerID"), m.get("ID"))) {
				return Api.fail("不能购买自己转让的卡");
			}
			JSONObject order = null;
			for (JSONObject o : s.store.where("payOrders", "TradeID", trade.get("TradeID"))) {
				if (o.optInt("Status") == UNPAID) {
					if (!Store.same(o.opt("MemberID"), m.get("ID"))) {
						return Api.fail("该卡正在被他人购买");
					}
					order = o;
				}
			}
			if (order == null) {
				order = new JSONObject().put("MemberID", m.get("ID")).put("TradeID", trade.get("TradeID"))
						.put("ShopCardID", trade.opt("ccID")).put("CardName", trade.opt("CardName"))
						.put("Money", trade.opt("TradePrice")).put("PayMoney", trade.opt("TradePrice"))
						.put("GiftMoney", 0).put("IsCode", 0).put("IsInstalment", 0).put("Status", UNPAID)
						.put("CreateTime", now());
				JSONObject card = s.store.find("shopCards", "ID", trade.opt("ccID"));
				JSONObject shop = card == null ? null : s.store.find("shops", "ID", card.opt("ShopID"));
				order.put("ShopName", shop == null ? "" : shop.opt("Name"));
				newOrder(s, order, trade.opt("PicJson"));
			}
			JSONObject out = Api.ok();
			out.put("paydetail", Api.pick(order, "PayOrderID", "PayOrderNum", "PayMoney"));
			return out;
		});
		s.route("/pay/payBack", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject order = order(s, m, req.get("payOrderID"));
			if (order == null) {
				return Api.fail("订单不存在");
			}
			JSONObject out = Api.ok();
			out.put("PayStatus", order.optInt("Status"));
			return out;
		});
	}

	/**
	 * The payment of an order arrived (what the pay channel reports to the server; a test calls it): the
	 * order is paid, its gifts are used, and the card becomes the member's: a new card from the shop, or
	 * the market card, which leaves its seller.
	 */
	public static void markPaid(Store store, long payOrderId) throws JSONException {
		JSONObject order = store.find("payOrders", "PayOrderID", payOrderId);
		if (order == null || order.optInt("Status") != UNPAID) {
			throw new IllegalStateException("no unpaid order " + payOrderId);
		}
		order.put("Status", PAID).put("PayTime", now());
		for (JSONObject g : store.where("giftMoneys", "UsedPayOrderID", payOrderId)) {
			g.put("Status", 2);
		}
		setBillStatus(store, order, PAID);
		JSONObject card = store.find("shopCards", "ID", order.opt("ShopCardID"));
		if (order.has("TradeID")) {
			JSONObject trade = store.find("trades", "TradeID", order.get("TradeID"));
			trade.put("TradeStatus", 1).put("BuyerID", order.get("MemberID"));
			JSONObject sold = store.find("memberCards", "MemberCardID", trade.opt("MemberCardID"));
			if (sold != null) {
				sold.put("MemberID", order.get("MemberID")).put("GetCardTime", now()).put("Status", 1);
				return;
			}
		} else {
			card.put("SaleCount", card.optInt("SaleCount") + 1);
		}
		newMemberCard(store, order, card);
	}

	/** A new card of the shop card (with what its cardDetails row adds) for the member of the order. */
	static void newMemberCard(Store store, JSONObject order, JSONObject card) throws JSONException {
		JSONObject shop = store.find("shops", "ID", card.opt("ShopID"));
		JSONObject detail = store.find("cardDetails", "ShopCardID", card.get("ID"));
		detail = detail == null ? new JSONObject() : detail;
		JSONObject row = new JSONObject().put("MemberID", order.get("MemberID")).put("ShopCardID", card.get("ID"))
				.put("Name", card.opt("Name")).put("Status", 1).put("Discount", card.opt("Discount"))
				.put("DateLimit", new SimpleDateFormat("yyyy-MM-dd").format(
						new Date(System.currentTimeMillis() + card.optLong("interval", 365) * 86400000L)))
				.put("ShopCardPicture", card.optString("PicJson", "[]"))
				.put("CardMoney", detail.optDouble("CardMoney", 0)).put("CardTime", detail.optInt("CardTime"))
				.put("CardTypeID", detail.optInt("CardTypeID", 1))
				.put("CardTypeName", detail.optInt("CardTypeID", 1) == 2 ? "计次卡" : "储值卡").put("AllFriendCanSee", 1)
				.put("AllPeopleCanSee", 1).put("CanSeeMembers", "").put("Shops", 1).put("IsBind", 0)
				.put("IsCode", order.optInt("IsCode")).put("GetCardTime", now());
		if (shop != null) {
			row.put("ShopName", shop.opt("Name")).put("ShopAddress", shop.opt("Address"))
					.put("ShopMobile", shop.opt("Mobile")).put("ShopLatitude", shop.opt("Latitude"))
					.put("ShopLongitude", shop.opt("Longitude"));
		}
		store.insert("memberCards", "MemberCardID", row);
		row.put("CardNum", String.format("6001%08d", row.getLong("MemberCardID")));
	}

	/** Stores a new unpaid order with its number, and its bill for the member. */
	static void newOrder(StubServer s, JSONObject order, Object picJson) throws JSONException {
		s.store.insert("payOrders", "PayOrderID", order);
		order.put("PayOrderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.get("PayOrderID"));
		s.store.insert("bills", "ID", new JSONObject().put("MemberID", order.get("MemberID"))
				.put("PayOrderID", order.get("PayOrderID")).put("Title", order.opt("CardName"))
				.put("Content", order.opt("ShopName") + " " + order.opt("CardName")).put("CreateTime", order.get("CreateTime"))
				.put("Money", order.opt("PayMoney")).put("Status", UNPAID).put("IsCode", order.opt("IsCode"))
				.put("IsInstalment", order.opt("IsInstalment")).put("GiftMoney", order.opt("GiftMoney"))
				.put("Num", order.get("PayOrderNum")).put("Url", BILL_PAGE + order.get("PayOrderID"))
				.put("Icon", ShopApi.firstPic(picJson == null ? null : String.valueOf(picJson)))
				.put("MemberShopCardID", order.opt("ShopCardID")).put("ReceiverIsRead", false).put("CardStatus", 0)
				.put("IsPayFail", 0).put("InstalmentIsComplete", 0));
	}

	static void setBillStatus(Store store, JSONObject order, int status) throws JSONException {
		for (JSONObject b : store.where("bills", "PayOrderID", order.get("PayOrderID"))) {
			b.put("Status", status);
		}
	}

	/** The pay channels, each marked whether it can take the amount, and the member's gold balance. */
	static JSONObject payTypes(StubServer s, JSONObject m, double amount) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject t : s.store.all("payTypes")) {
			double max = t.optDouble("MaxAmount", 0);
			list.put(Api.pick(t, PAY_TYPE_KEYS).put("IsGoOn", max <= 0 || amount <= max));
		}
		JSONObject out = Api.ok();
		out.put("GoldsBalance", m.optDouble("GoldsBalance", 0)).put("list", list);
		return out;
	}

	/** The member's order of that number, or null. */
	static JSONObject order(StubServer s, JSONObject m, String id) {
		JSONObject order = s.store.find("payOrders", "PayOrderID", id);
		return order != null && Store.same(order.opt("MemberID"), m.opt("ID")) ? order : null;
	}

	/** The unpaid order that holds the gift, or null. */
	static JSONObject holder(StubServer s, JSONObject gift) {
		JSONObject o = s.store.find("payOrders", "PayOrderID", gift.optLong("UsedPayOrderID"));
		return o != null && o.optInt("Status") == UNPAID ? o : null;
	}

	/** Frees the gifts an order holds. */
	static void release(StubServer s, JSONObject order) throws JSONException {
		for (JSONObject g : s.store.where("giftMoneys", "UsedPayOrderID", order.get("PayOrderID"))) {
			g.put("UsedPayOrderID", 0);
		}
	}

	/** A gift is for the shop when both its shop limit and its shop-type limit ("*" or a list) take it. */
	static boolean applies(JSONObject gift, JSONObject shop) {
		return shop != null && inLimit(gift.optString("LimitForShopIDs"), shop.optString("ID"))
				&& inLimit(gift.optString("LimitForShopTypeIDs"), shop.optString("ShopTypeID"));
	}

	static boolean inLimit(String limit, String id) {
		return "*".equals(limit) || Arrays.asList(limit.split(",")).contains(id);
	}

	/** Whole days until the gift expires; negative once it has. */
	static int validDays(JSONObject gift) {
		try {
			long left = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(gift.optString("ExpireTime")).getTime()
					- System.currentTimeMillis();
			return left < 0 ? -1 : (int) (left / 86400000L);
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
