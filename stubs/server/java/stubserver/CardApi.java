/*
 * Part of the backend stand-in (see StubServer): the member's cards, its cash-back, and the second-hand market.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registers three routes on the stub server: a logged-in member's cards picked to
 * MEMBER_CARD_KEYS, the member's CarriedMoney, and open trades (TradeStatus 0) filtered by keyword
 * in CardName and an optional typeID.
 */
public class CardApi {

	static final String[] MEMBER_CARD_KEYS = {"MemberCardID", "Name", "CardNum", "Status", "DateLimit", "Discount",
			"ShopLatitude", "ShopLongitude", "ShopCardPicture", "CardMoney", "AllFriendCanSee", "AllPeopleCanSee",
			"CanSeeMembers", "CardTypeID", "CardTypeName", "ShopAddress", "ShopMobile", "Shops", "ShopName",
			"CardTime", "IsBind", "GetCardTime"};

	static final String[] TRADE_KEYS = {"PicJson", "CardName", "SupervisionMode", "Distance", "Money", "Times",
			"TradeID", "TradePrice", "CardTypeID", "MemberCardID", "TradeStatus", "PayStatus", "ccID", "IsTime",
			"LockTime"};

	static void register(final StubServer s) {
		s.route("/cards/getUserCards", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONArray list = new JSONArray();
			for (JSONObject c : s.store.where("memberCards", "MemberID", m.get("ID"))) {
				list.put(Api.pick(c, MEMBER_CARD_KEYS));
			}
			JSONObject out = Api.ok();
			out.put("NewDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			out.put("list", list);
			return out;
		});
		s.route("/recommend/showMoney", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject out = Api.ok();
			out.put("record", new JSONObject().put("CarriedMoney", m.optDouble("CarriedMoney", 0)));
			return out;
		});
		s.route("/trade/getCards", req -> {
			String keyword = ShopApi.twiceDecoded(req.get("keyword"));
			JSONArray list = new JSONArray();
			for (JSONObject t : s.store.all("trades")) {
				if (t.optInt("TradeStatus") == 0 && t.optString("CardName").contains(keyword)
						&& ("".equals(req.get("typeID", "")) || "0".equals(req.get("typeID"))
								|| req.get("typeID").equals(t.optString("CardTypeID")))) {
					list.put(Api.pick(t, TRADE_KEYS));
				}
			}
			JSONObject out = Api.ok();
			out.put("date", System.currentTimeMillis());
			out.put("blist", list);
			return out;
		});
	}
}
