/*
 * Part of the backend stand-in (see StubServer): the PingAn gold card.
 * Routes registered here after the base groups replace a base route of the same path.
 *
 * The member's gold balance is the member row's GoldsBalance. A recharge (table goldRecharges) is an order for
 * gold: Status 0 unpaid, 1 cancelled, 2 paid. Paying is billing: only markPaid, a test's own call, makes it paid,
 * and then the balance grows by its gold. The consumption records are the member's paid orders that gold paid
 * for (payOrders with PayGolds).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GoldApi {

	static final int UNPAID = 0;
	static final int CANCELLED = 1;
	static final int PAID = 2;

	/** The pay channel that pays with gold, which can't buy gold. */
	static final int GOLD_PAY_TYPE = 9;

	static void register(final StubServer s) {
		s.route("/gold/detail", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject card = s.store.object("goldCard");
			JSONObject out = Api.ok();
			out.put("newmember_privilege", Api.array(s.store.all("newMemberPrivileges")).toString())
					.put("is_display_cardsoncard_recharge", card == null ? 0 : card.optInt("IsDisplayRecharge"))
					.put("GoldsBalance", m.optDouble("GoldsBalance", 0));
			return out;
		});
		s.route("/gold/buylog", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONArray list = new JSONArray();
			for (JSONObject o : s.store.where("payOrders", "MemberID", m.get("ID"))) {
				if (o.optInt("Status") == OrderApi.PAID && o.optDouble("PayGolds", 0) > 0) {
					list.put(new JSONObject().put("ApiUrl", OrderApi.BILL_PAGE + o.get("PayOrderID"))
							.put("CreateTime", o.optString("PayTime", o.optString("CreateTime")))
							.put("MemberCardID", o.optLong("MemberCardID")).put("MemberCardName", o.opt("CardName"))
							.put("Money", o.getDouble("PayGolds")).put("PayGolds", o.getDouble("PayGolds"))
							.put("PayInstalmentNo", o.optInt("PayInstalmentNo")).put("PayOrderID", o.get("PayOrderID"))
							.put("Status", PAID).put("ParentPayOrderID", o.optInt("ParentPayOrderID")));
				}
			}
			JSONObject out = Api.ok();
			out.put("BuyList", list);
			return out;
		});
		s.route("/gold/rechargeaction", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			double money = req.getDouble("goldnums", 0);
			if (money < 0.1 || money > 100000000) {
				return Api.fail("充值金额须在0.1元至100000000元之间");
			}
			JSONObject log = new JSONObject().put("MemberID", m.get("ID")).put("Money", money).put("Golds", money)
					.put("GiveGolds", 0).put("Status", UNPAID).put("CreateTime", OrderApi.now())
					.put("Description", "金币充值");
			s.store.insert("goldRecharges", "GoldRechargeLogID", log);
			log.put("OrderNum", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + log.get("GoldRechargeLogID"));
			JSONArray payTypes = new JSONArray();
			JSONArray all = OrderApi.payTypes(s, m, money).getJSONArray("list");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).optInt("ID") != GOLD_PAY_TYPE) {
					payTypes.put(all.get(i));
				}
			}
			JSONObject out = Api.ok();
			out.put("detail", Api.pick(log, "Golds", "CreateTime", "GiveGolds", "Status", "OrderNum", "Money",
					"GoldRechargeLogID")).put("PayTypeList", payTypes);
			return out;
		});
		s.route("/gold/rechargelog", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			List<JSONObject> logs = s.store.where("goldRecharges", "MemberID", m.get("ID"));
			Collections.reverse(logs);
			JSONArray list = new JSONArray();
			for (JSONObject log : logs) {
				list.put(Api.pick(log, "GoldRechargeLogID", "Money", "Status", "Description", "CreateTime"));
			}
			JSONObject out = Api.ok();
			out.put("RechargeList", list);
			return out;
		});
		s.route("/gold/delete", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject log = s.store.find("goldRecharges", "GoldRechargeLogID", req.getInt("goldRechargeLogID", 0));
			if (log == null || !Store.same(log.opt("MemberID"), m.get("ID"))) {
				return Api.fail("充值记录不存在");
			}
			if (log.optInt("Status") != CANCELLED) {
				return Api.fail("只能删除已取消的充值记录");
			}
			s.store.remove("goldRecharges", "GoldRechargeLogID", log.get("GoldRechargeLogID"));
			return Api.ok();
		});
	}

	/**
	 * The payment of a recharge arrived (what the pay channel reports to the server; a test calls it): the
	 * recharge is paid and the member's gold balance grows by its gold.
	 */
	public static void markPaid(Store store, long goldRechargeLogId) throws JSONException {
		JSONObject log = store.find("goldRecharges", "GoldRechargeLogID", goldRechargeLogId);
		if (log == null || log.optInt("Status") != UNPAID) {
			throw new IllegalStateException("no unpaid recharge " + goldRechargeLogId);
		}
		log.put("Status", PAID);
		JSONObject m = store.find("members", "ID", log.get("MemberID"));
		m.put("GoldsBalance", m.optDouble("GoldsBalance", 0) + log.optDouble("Golds") + log.optDouble("GiveGolds"));
	}
}
