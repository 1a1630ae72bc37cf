/*
 * Part of the backend stand-in (see StubServer): messages and bills.
 * Routes registered here after the base groups replace a base route of the same path.
 *
 * System messages (table systemMessages) are a member's own (ReceiverIsRead 0 or 1). Recommend messages
 * (table recommendMessages) go to every member of a province (ProvinceID; none for all) and carry no read
 * flag (ReceiverIsRead -1); a member's deletions of them are kept in table recommendDeletes. Bill messages
 * are the member's rows of table bills, one per order (OrderApi), whose Status is the order's.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {

	static final String[] MESSAGE_KEYS = {"Content", "CreateTime", "Icon", "ID", "MemberCardTradeLogID",
			"MemberShopCardID", "PayOrderID", "ShopActionID", "ShopID", "Url", "Title", "ReceiverIsRead"};

	static final String[] BILL_KEYS = {"Money", "IsInstalment", "InstalmentIsComplete", "IsPayFail", "Num", "IsCode",
			"GiftMoney", "CardStatus"};

	/** A bill's status as the app reads it (0 waiting, 1 cancelled, 2 paid), by its order's status. */
	static final int[] BILL_STATUS = {0, 2, 1};

	static void register(final StubServer s) {
		s.route("/message/getMessages", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			String type = req.get("type", "1");
			long maxId = req.getInt("maxId", 0);
			JSONArray list = new JSONArray();
			if ("1".equals(type)) {
				for (JSONObject r : s.store.where("systemMessages", "MemberID", m.get("ID"))) {
					if (r.optLong("ID") > maxId) {
						list.put(Api.pick(r, MESSAGE_KEYS));
					}
				}
			} else if ("2".equals(type)) {
				for (JSONObject r : s.store.all("recommendMessages")) {
					if (r.optLong("ID") > maxId && (!r.has("ProvinceID") || r.optString("ProvinceID").equals(req.get("provinceId")))
							&& recommendDeleted(s, m, r.get("ID")) == null) {
						list.put(Api.pick(r, MESSAGE_KEYS).put("ReceiverIsRead", -1));
					}
				}
			} else if ("3".equals(type)) {
				for (JSONObject r : s.store.where("bills", "MemberID", m.get("ID"))) {
					if (r.optLong("ID") > maxId) {
						JSONObject item = Api.pick(r, MESSAGE_KEYS);
						for (String k : BILL_KEYS) {
							item.put(k, r.opt(k));
						}
						JSONObject order = s.store.find("payOrders", "PayOrderID", r.opt("PayOrderID"));
						item.put("ShopID", order == null ? 0 : order.opt("ShopID")).put("MemberCardTradeLogID", 0)
								.put("ShopActionID", 0);
						list.put(item.put("Status", BILL_STATUS[r.optInt("Status")]));
					}
				}
			} else {
				return Api.fail("消息类型不正确");
			}
			return Api.ok().put("list", list);
		});
		s.route("/message/setIsRead", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			for (String id : req.get("messageIDs", "").split(",")) {
				JSONObject r = own(s, "systemMessages", m, id.trim());
				if (r != null) {
					r.put("ReceiverIsRead", 1);
				} else if ((r = own(s, "bills", m, id.trim())) != null) {
					r.put("ReceiverIsRead", true);
				} else {
					return Api.fail("该消息不存在");
				}
			}
			return Api.ok();
		});
		s.route("/message/delete", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			String id = req.get("messageID", "");
			for (String table : new String[] {"systemMessages", "bills"}) {
				JSONObject r = own(s, table, m, id);
				if (r != null) {
					s.store.remove(table, "ID", r.get("ID"));
					return Api.ok();
				}
			}
			JSONObject r = s.store.find("recommendMessages", "ID", id);
			if (r != null && recommendDeleted(s, m, r.get("ID")) == null) {
				s.store.insert("recommendDeletes", "ID", new JSONObject().put("MemberID", m.get("ID"))
						.put("MessageID", r.get("ID")));
				return Api.ok();
			}
			return Api.fail("该消息不存在");
		});
	}

	/** The member's row of a table with the given message id, or null. */
	static JSONObject own(StubServer s, String table, JSONObject m, String id) {
		for (JSONObject r : s.store.where(table, "MemberID", m.opt("ID"))) {
			if (Store.same(r.opt("ID"), id)) {
				return r;
			}
		}
		return null;
	}

	static JSONObject recommendDeleted(StubServer s, JSONObject m, Object messageId) {
		for (JSONObject d : s.store.where("recommendDeletes", "MemberID", m.opt("ID"))) {
			if (Store.same(d.opt("MessageID"), messageId)) {
				return d;
			}
		}
		return null;
	}
}
