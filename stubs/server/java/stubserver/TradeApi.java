/*
 * Part of the backend stand-in (see StubServer): the second-hand market.
 * Routes registered here after the base groups replace a base route of the same path.
 *
 * A trade (table trades) puts a member's card (memberCards, Status 2 while on sale) on the market at TradePrice;
 * TradeStatus 0 on sale, 1 sold, 3 rejected by its named buyer (BuyerMobile; empty = open to everyone). The row's
 * ccID is the shop card (as OrderApi reads it). Buying goes through OrderApi (/trade/buyCard): while an unpaid order
 * holds the trade, the lists answer with ccID = the member who holds it, IsTime 1 and LockTime = the order's time.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TradeApi {

	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		s.route("/trade/getCards", req -> {
			JSONObject m = MemberApi.member(s, req);
			// encoded twice by the caller (and once more as a query); the form decoding undid the last
			String keyword = ShopApi.twiceDecoded(ShopApi.twiceDecoded(req.get("keyword")));
			String city = ShopApi.twiceDecoded(ShopApi.twiceDecoded(req.get("areaProvince")));
			String area = ShopApi.twiceDecoded(ShopApi.twiceDecoded(req.get("areaCity")));
			String tag = ShopApi.twiceDecoded(ShopApi.twiceDecoded(req.get("areaTag")));
			final double lon = req.getDouble("longitude", 0);
			final double lat = req.getDouble("latitude", 0);
			List<JSONObject> named = new ArrayList<JSONObject>();
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (JSONObject t : s.store.all("trades")) {
				JSONObject shop = shop(s, t);
				if (t.optInt("TradeStatus") != 0
						|| !ShopApi.inPlace(shop, city, tag) || !ShopApi.inPlace(shop, area, "")
						|| !ofType(s, shop, req.get("typeID", "0"))
						|| !(t.optString("CardName").contains(keyword) || shop.optString("Name").contains(keyword))) {
					continue;
				}
				String buyer = t.optString("BuyerMobile");
				if (buyer.length() == 0) {
					open.add(row(s, t, shop, lon, lat));
				} else if (m != null && buyer.equals(m.optString("Mobile"))) {
					named.add(row(s, t, shop, lon, lat));
				}
			}
			final String sort = req.get("sort", "1");
			open.sort(new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					if ("3".equals(sort)) {
						return Long.compare(b.optLong("TradeID"), a.optLong("TradeID"));
					}
					if ("4".equals(sort) || "5".equals(sort)) {
						int c = Double.compare(a.optDouble("TradePrice"), b.optDouble("TradePrice"));
						return "4".equals(sort) ? c : -c;
					}
					return "1".equals(sort) ? Double.compare(a.optDouble("Distance"), b.optDouble("Distance")) : 0;
				}
			});
			int page = req.getInt("pageIndex", 0);
			List<JSONObject> blist = open.subList(Math.min(open.size(), page * PAGE_SIZE),
					Math.min(open.size(), (page + 1) * PAGE_SIZE));
			JSONObject out = Api.ok();
			out.put("date", System.currentTimeMillis());
			out.put("alist", Api.array(page == 0 ? named : new ArrayList<JSONObject>()));
			out.put("blist", Api.array(blist));
			return out;
		});
		s.route("/trade/tradeCardDetail", req -> {
			JSONObject m = MemberApi.member(s, req);
			JSONObject t = s.store.find("trades", "TradeID", req.get("tradeID"));
			if (t == null || !visible(t, m)) {
				return Api.fail("该转让卡不存在");
			}
			JSONObject card = card(s, t);
			JSONObject shopCard = s.store.find("shopCards", "ID", shopCardId(s, t));
			shopCard = shopCard == null ? new JSONObject() : shopCard;
			JSONObject shop = shop(s, t);
			JSONObject seller = s.store.find("members", "ID", t.opt("SellerID"));
			seller = seller == null ? new JSONObject() : seller;
			JSONObject about = s.store.find("shopDetails", "ShopID", shop.opt("ID"));
			JSONObject order = holder(s, t);
			boolean mine = order != null && m != null && Store.same(order.opt("MemberID"), m.opt("ID"));
			JSONObject d = new JSONObject();
			d.put("ShopAddress", shop.optString("Address")).put("ShopName", shop.optString("Name"))
					.put("Distance", distance(shop, req.getDouble("longitude", 0), req.getDouble("latitude", 0)))
					.put("OpenTime", about == null ? "" : about.optString("OpenTime"))
					.put("ShopLatitude", shop.optDouble("Latitude", 0)).put("ShopLongitude", shop.optDouble("Longitude", 0))
					.put("ShopMobile", shop.optString("Mobile")).put("ShopID", shop.optInt("ID"))
					.put("CardName", t.optString("CardName")).put("CardTypeID", t.optInt("CardTypeID"))
					.put("CardMoney", card.optDouble("CardMoney", 0)).put("CardBMoney", card.optDouble("CardBMoney", 0))
					.put("CardKMoney", card.optDouble("CardKMoney", 0)).put("CardTime", card.optInt("CardTime"))
					.put("CardBTimes", card.optInt("CardBTimes")).put("CardKTimes", card.optInt("CardKTimes"))
					.put("CardPicture", t.optString("PicJson")).put("TradeID", t.opt("TradeID"))
					.put("TradePrice", t.optDouble("TradePrice")).put("CardDiscount", card.optString("Discount"))
					.put("HeadPic", new JSONObject().put("HeadPic", seller.optString("HeadPic")).toString())
					.put("Mobile", seller.optString("Mobile")).put("MemberName", seller.optString("Name"))
					.put("CardNum", card.optString("CardNum")).put("GetCardTime", card.optString("GetCardTime"))
					.put("LimitMonth", shopCard.optInt("interval")).put("memberCardID", t.opt("MemberCardID"))
					.put("ShowMemberMobile", t.optInt("ShowMemberMobile")).put("Shops", card.optString("Shops"))
					.put("TradeStatus", t.optInt("TradeStatus")).put("ShopCardDescript", shopCard.optString("BriefDesc"))
					.put("ShopCardID", shopCard.opt("ID")).put("MemberID", t.opt("SellerID")).put("PayStatus", 0)
					.put("SaleMessage", t.optString("SaleMessage"));
			if (mine) {
				d.put("PayOrderID", order.get("PayOrderID")).put("LockTime", order.opt("CreateTime"))
						.put("PayOrderNum", order.opt("PayOrderNum"));
			}
			// the buy button: 0 can buy, 1 the member's own order waits for its payment, 2 sold or held by another
			int payStatus = t.optInt("TradeStatus") != 0 ? 2 : order == null ? 0 : mine ? 1 : 2;
			return Api.ok().put("payStatus", payStatus).put("DateLimit", card.optString("DateLimit")).put("mctl", d);
		});
		s.route("/trade/buyNowEvent", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject t = s.store.find("trades", "TradeID", req.get("tradeID"));
			if (t != null && Store.same(t.opt("SellerID"), m.opt("ID"))) {
				return Api.fail("不能购买自己转让的卡");
			}
			JSONObject order = t == null ? null : holder(s, t);
			// 1 not to be had, 2 go to the confirm page, 3 pay the member's open order
			if (t == null || t.optInt("TradeStatus") != 0 || !visible(t, m)
					|| order != null && !Store.same(order.opt("MemberID"), m.opt("ID"))) {
				return Api.ok().put("flagStatus", 1);
			}
			if (order != null) {
				return Api.ok().put("flagStatus", 3).put("PayOrderID", order.get("PayOrderID"));
			}
			return Api.ok().put("flagStatus", 2);
		});
		s.route("/trade/declined", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject t = s.store.find("trades", "TradeID", req.get("tradeID"));
			if (t == null || t.optInt("TradeStatus") != 0 || !m.optString("Mobile").equals(t.optString("BuyerMobile"))) {
				return Api.fail("该转让已失效");
			}
			if (holder(s, t) != null) {
				return Api.fail("该卡正在支付中，不能拒绝");
			}
			t.put("TradeStatus", 3);
			JSONObject card = s.store.find("memberCards", "MemberCardID", t.opt("MemberCardID"));
			if (card != null) {
				card.put("Status", 1);
			}
			return Api.ok();
		});
		s.route("/trade/saleCard", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject card = s.store.find("memberCards", "MemberCardID", req.get("memberCardID"));
			if (card == null || !Store.same(card.opt("MemberID"), m.opt("ID"))) {
				return Api.fail("会员卡不存在");
			}
			if (card.optInt("Status") == 2) {
				return Api.fail("该卡已在转让中");
			}
			if (card.optInt("Status") != 1) {
				return Api.fail("该卡当前不能转让");
			}
			double price = req.getDouble("tradePrice", 0);
			if (price < 1 || price >= 1000000) {
				return Api.fail("转让价格应在1元至100万元之间");
			}
			JSONObject shopCard = s.store.find("shopCards", "ID", card.opt("ShopCardID"));
			shopCard = shopCard == null ? new JSONObject() : shopCard;
			double money = card.optDouble("CardMoney", 0) + card.optDouble("CardKMoney", 0) + card.optDouble("CardBMoney", 0);
			double value = money > 0 ? money : shopCard.optDouble("MustPayMoney", 0);
			if (price > value) {
				return Api.fail(1005, "转让价格不能高于此卡的价值（" + value + "元）");
			}
			String buyer = req.get("mobile", "");
			if (buyer.length() > 0 && (buyer.equals(m.optString("Mobile"))
					|| s.store.find("members", "Mobile", buyer) == null)) {
				return Api.fail("指定的买家不存在");
			}
			JSONObject about = s.store.find("shopDetails", "ShopID", shopCard.opt("ShopID"));
			JSONObject t = new JSONObject().put("SellerID", m.get("ID")).put("MemberCardID", card.get("MemberCardID"))
					.put("CardName", card.optString("Name")).put("CardTypeID", card.optInt("CardTypeID"))
					.put("SupervisionMode", about == null ? "" : about.optString("SupervisionMode"))
					.put("Money", money).put("Times", card.optInt("CardTime") + card.optInt("CardKTimes")
							+ card.optInt("CardBTimes"))
					.put("TradePrice", price).put("TradeStatus", 0).put("PayStatus", 0).put("ccID", card.opt("ShopCardID"))
					.put("PicJson", shopCard.optString("PicJson", card.optString("ShopCardPicture")))
					.put("BuyerMobile", buyer).put("ShowMemberMobile", req.getInt("isShowMemberMobile", 0))
					.put("SaleMessage", ShopApi.twiceDecoded(req.get("message")))
					.put("SalerBankCard", req.get("salerBankCard", ""))
					.put("BankName", ShopApi.twiceDecoded(req.get("bankName")))
					.put("BranchBankName", ShopApi.twiceDecoded(req.get("branchBankName")))
					.put("BankCardOwnerName", ShopApi.twiceDecoded(req.get("bankCardOwnerName")))
					.put("IdentityNum", req.get("identityNum", "")).put("IdentityID", req.get("identityID", ""))
					.put("CreateTime", OrderApi.now());
			s.store.insert("trades", "TradeID", t);
			card.put("Status", 2).put("TradePrice", price);
			return Api.ok();
		});
	}

	/** A list row of a trade on sale. */
	static JSONObject row(StubServer s, JSONObject t, JSONObject shop, double lon, double lat) throws JSONException {
		JSONObject r = Api.pick(t, "PicJson", "CardName", "SupervisionMode", "Money", "Times", "TradeID",
				"TradePrice", "CardTypeID", "MemberCardID", "TradeStatus");
		JSONObject order = holder(s, t);
		r.put("Distance", distance(shop, lon, lat)).put("PayStatus", 0).put("IsTime", order == null ? 0 : 1)
				.put("ccID", order == null ? 0 : order.get("MemberID"));
		if (order != null) {
			r.put("LockTime", order.opt("CreateTime"));
		}
		return r;
	}

	/** A trade named to a buyer is seen by that buyer and its seller only. */
	static boolean visible(JSONObject t, JSONObject m) {
		String buyer = t.optString("BuyerMobile");
		return buyer.length() == 0 || m != null
				&& (buyer.equals(m.optString("Mobile")) || Store.same(t.opt("SellerID"), m.opt("ID")));
	}

	/** The unpaid order that holds the trade, or null. */
	static JSONObject holder(StubServer s, JSONObject t) {
		for (JSONObject o : s.store.where("payOrders", "TradeID", t.opt("TradeID"))) {
			if (o.optInt("Status") == OrderApi.UNPAID) {
				return o;
			}
		}
		return null;
	}

	static JSONObject card(StubServer s, JSONObject t) {
		JSONObject c = s.store.find("memberCards", "MemberCardID", t.opt("MemberCardID"));
		return c == null ? new JSONObject() : c;
	}

	static Object shopCardId(StubServer s, JSONObject t) {
		JSONObject c = card(s, t);
		return c.has("ShopCardID") ? c.opt("ShopCardID") : t.opt("ccID");
	}

	/** The shop of the trade's card (an empty row when unknown). */
	static JSONObject shop(StubServer s, JSONObject t) {
		JSONObject shopCard = s.store.find("shopCards", "ID", shopCardId(s, t));
		JSONObject shop = shopCard == null ? null : s.store.find("shops", "ID", shopCard.opt("ShopID"));
		return shop == null ? new JSONObject() : shop;
	}

	/** All types ("0"), the shop's own type, or its parent type. */
	static boolean ofType(StubServer s, JSONObject shop, String typeId) {
		if ("0".equals(typeId) || "-1".equals(typeId) || Store.same(shop.opt("ShopTypeID"), typeId)) {
			return true;
		}
		JSONObject type = s.store.find("shopTypes", "ID", shop.opt("ShopTypeID"));
		return type != null && Store.same(type.opt("ParentID"), typeId);
	}

	/** Metres from the given place to the shop; 0 when either is unknown. */
	static double distance(JSONObject shop, double lon, double lat) {
		double slat = shop.optDouble("Latitude", 0);
		double slon = shop.optDouble("Longitude", 0);
		if (lon == 0 && lat == 0 || slat == 0 && slon == 0) {
			return 0;
		}
		return SearchApi.distance(lat, lon, slat, slon);
	}
}
