/*
 * Part of the backend stand-in (see StubServer): claims, card back money, payout accounts, withdrawal, cash-back and gift money.
 * Routes registered here after the base groups replace a base route of the same path.
 * Tables of its own: banks and idTypes (the pickers' lists), memberBanks (a member's payout accounts), cardClaims (a
 * claim or a return for cash of a member card), recommendAwards (cash-back earned by recommending), withdrawals (a
 * withdrawal of the cash-back balance), giftMoneys (gift money: Status 2 is used, else it is usable until ExpireTime),
 * cardBackRules (the shop cards that may be returned for cash, with the fee's FactorageRate);
 * the value withdrawalRule holds the least balance that can be withdrawn (MinMoney).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoneyApi {

	static final String[] MEMBER_BANK_KEYS = {"BankName", "BranchBankName", "CardNo", "CreateTime", "ID", "OwnerName",
			"BankLogo", "IdentityNum", "IdTypeID"};

	static final int PAGE_SIZE = 10;

	static void register(final StubServer s) {
		s.route("/config/getBankList", req -> Api.ok().put("list", Api.array(s.store.all("banks"))));
		s.route("/config/getIdTypeList", req -> Api.ok().put("list", Api.array(s.store.all("idTypes"))));
		s.route("/bank/getList", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONArray list = new JSONArray();
			for (JSONObject b : s.store.where("memberBanks", "MemberID", m.get("ID"))) {
				list.put(Api.pick(b, MEMBER_BANK_KEYS));
			}
			return Api.ok().put("list", list);
		});
		s.route("/bank/addBank", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			String cardNo = req.get("cardNo", "").trim();
			String owner = ShopApi.twiceDecoded(req.get("ownerName"));
			if (cardNo.length() == 0 || owner.length() == 0) {
				return Api.fail("账号和户名不能为空");
			}
			for (JSONObject b : s.store.where("memberBanks", "MemberID", m.get("ID"))) {
				if (cardNo.equals(b.optString("CardNo"))) {
					return Api.fail("该账户已添加");
				}
			}
			JSONObject bank = s.store.find("banks", "ID", req.getInt("bankID", 0));
			JSONObject row = new JSONObject().put("MemberID", m.get("ID"))
					.put("BankName", ShopApi.twiceDecoded(req.get("bankName")))
					.put("BranchBankName", ShopApi.twiceDecoded(req.get("branchBankName")))
					.put("CardNo", cardNo).put("OwnerName", owner).put("IdentityNum", req.get("identityNum", ""))
					.put("IdTypeID", req.get("idTypeID", "")).put("CreateTime", now())
					.put("BankLogo", bank == null ? "" : bank.optString("Logo"));
			s.store.insert("memberBanks", "ID", row);
			return Api.ok().put("bank", Api.pick(row, "CreateTime", "ID", "BankLogo", "IdTypeID"));
		});
		s.route("/bank/delete", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			JSONObject b = s.store.find("memberBanks", "ID", req.getInt("memberBankID", -1));
			if (b == null || !Store.same(b.opt("MemberID"), m.get("ID"))) {
				return Api.fail("该账户不存在");
			}
			s.store.remove("memberBanks", "ID", b.get("ID"));
			return Api.ok();
		});
		s.route("/bank/compensate", req -> claim(s, req, "compensate", 4));
		s.route("/bank/cardback", req -> claim(s, req, "cardback", 10));
		s.route("/recommend/backMoney", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			return totals(s, m).put("memberCards", page(s.store.where("recommendAwards", "MemberID", m.get("ID")),
					req.getInt("pageIndex", 0), "Name", "GetCardTime", "Mobile", "Money", "RecommendAwardIsSend",
					"BackStatus"));
		});
		s.route("/recommend/withdrawalMoney", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			return totals(s, m).put("recommendLogs", page(s.store.where("withdrawals", "MemberID", m.get("ID")),
					req.getInt("pageIndex", 0), "BankCardNo", "CreateTime", "BankName", "Money", "Status"));
		});
		s.route("/recommend/withdrawalEvent", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			double carried = m.optDouble("CarriedMoney", 0);
			int min = minMoney(s);
			if (carried <= min) {
				return Api.fail("满" + min + "元才可以提现");
			}
			if (req.get("BankCardNo", "").length() == 0) {
				return Api.fail("请选择提现账户");
			}
			s.store.insert("withdrawals", "ID", new JSONObject().put("MemberID", m.get("ID"))
					.put("BankName", ShopApi.twiceDecoded(req.get("bankName")))
					.put("BranchBankName", ShopApi.twiceDecoded(req.get("branchBankName")))
					.put("OwnerName", ShopApi.twiceDecoded(req.get("bankCardOwnerName")))
					.put("BankCardNo", req.get("BankCardNo")).put("Money", carried).put("Status", 0)
					.put("CreateTime", now()));
			m.put("CarriedMoney", 0);
			return Api.ok();
		});
		s.route("/memberinfo/redGiftList", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			int type = req.getInt("type", 1);
			JSONArray list = new JSONArray();
			for (JSONObject g : s.store.where("giftMoneys", "MemberID", m.get("ID"))) {
				long validity = validity(g);
				if ((g.optInt("Status") == 2 ? 2 : validity < 0 ? 3 : 1) == type) {
					list.put(gift(g, validity));
				}
			}
			return Api.ok().put("money", usableGiftMoney(s, m)).put("giftMoneys", list);
		});
	}

	/** The sum of the member's gifts that can be used now (Status 1, not expired): the gift list's and the login's figure. */
	static double usableGiftMoney(StubServer s, JSONObject m) {
		double usable = 0;
		for (JSONObject g : s.store.where("giftMoneys", "MemberID", m.opt("ID"))) {
			if (g.optInt("Status") == 1 && validity(g) >= 0) {
				usable += g.optDouble("KMoney", 0);
			}
		}
		return usable;
	}

	/** The whole days left of a gift (negative once expired). */
	static long validity(JSONObject g) {
		return Math.floorDiv(time(g.optString("ExpireTime")) - System.currentTimeMillis(), 24L * 3600 * 1000);
	}

	/**
	 * What a member card may get back, put into the card detail's answer: compensationMoney, the card's own money left
	 * (CardMoney less what is still owed; given money is not paid back); isDisplay, whether a cardBackRules row lets its
	 * shop card be returned for cash; isCan, whether this card may be now (in use, within its date, money left); the fee
	 * (the rule's FactorageRate of that money, none within 24 hours of getting the card) and isFactorage. Returns the
	 * money the return pays out (BackCardMoney).
	 */
	static double backTerms(StubServer s, JSONObject c, JSONObject out) throws JSONException {
		double own = cents(Math.max(0, c.optDouble("CardMoney", 0) - c.optDouble("OweMoney", 0)));
		JSONObject rule = s.store.find("cardBackRules", "ShopCardID", c.opt("ShopCardID"));
		boolean inDate = c.optString("DateLimit").compareTo(now().substring(0, 10)) >= 0;
		boolean can = rule != null && c.optInt("Status") == 1 && inDate && own > 0;
		boolean newCard = System.currentTimeMillis() - time(c.optString("GetCardTime")) < 24L * 3600 * 1000;
		double fee = rule == null || newCard ? 0 : cents(own * rule.optDouble("FactorageRate", 0));
		out.put("compensationMoney", own).put("isDisplay", rule == null ? 0 : 1).put("isCan", can);
		out.put("factorage", fee).put("isFactorage", fee > 0 ? 1 : 0);
		return cents(own - fee);
	}

	static double cents(double money) {
		return Math.round(money * 100) / 100.0;
	}

	/** A claim (compensate) or a return for cash (cardback) of a member's card in use: the card takes the new state. */
	static JSONObject claim(StubServer s, StubServer.Request req, String kind, int status) throws JSONException {
		JSONObject m = MemberApi.member(s, req);
		if (m == null) {
			return Api.notLoggedIn();
		}
		JSONObject c = s.store.find("memberCards", "MemberCardID", req.get("memberCardID"));
		if (c == null || !Store.same(c.opt("MemberID"), m.get("ID"))) {
			return Api.fail("会员卡不存在");
		}
		JSONObject terms = new JSONObject();
		double back = backTerms(s, c, terms);
		if (c.optInt("Status") != 1 || "cardback".equals(kind) && !terms.getBoolean("isCan")) {
			return Api.fail("该卡当前状态不能申请");
		}
		c.put("Status", status);
		s.store.insert("cardClaims", "ID", new JSONObject().put("MemberID", m.get("ID")).put("Kind", kind)
				.put("MemberCardID", c.get("MemberCardID"))
				.put("BankName", ShopApi.twiceDecoded(req.get("bankName")))
				.put("BranchBankName", ShopApi.twiceDecoded(req.get("branchBankName")))
				.put("OwnerName", ShopApi.twiceDecoded(req.get("bankCardOwnerName")))
				.put("BankCardNo", req.get("BankCardNo", "")).put("IdentityNum", req.get("identityNum", ""))
				.put("IdentityID", req.get("identityID", "")).put("CreateTime", now())
				.put("Money", "cardback".equals(kind) ? back : terms.get("compensationMoney"))
				.put("Factorage", "cardback".equals(kind) ? terms.get("factorage") : 0));
		return Api.ok();
	}

	/** The member's cash-back totals and the least sum that can be withdrawn. */
	static JSONObject totals(StubServer s, JSONObject m) throws JSONException {
		double back = 0;
		for (JSONObject a : s.store.where("recommendAwards", "MemberID", m.get("ID"))) {
			if (a.optInt("RecommendAwardIsSend") == 1) {
				back += a.optDouble("Money", 0);
			}
		}
		double withdrawn = 0;
		for (JSONObject w : s.store.where("withdrawals", "MemberID", m.get("ID"))) {
			withdrawn += w.optDouble("Money", 0);
		}
		return Api.ok().put("minmoney", minMoney(s)).put("record", new JSONObject()
				.put("CarriedMoney", m.optDouble("CarriedMoney", 0)).put("BackMoney", back).put("WithdrawalMoney", withdrawn));
	}

	static int minMoney(StubServer s) {
		JSONObject rule = s.store.object("withdrawalRule");
		return rule == null ? 0 : rule.optInt("MinMoney");
	}

	/** One page of rows, newest first, with the given keys. */
	static JSONArray page(List<JSONObject> rows, int pageIndex, String... keys) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = rows.size() - 1 - pageIndex * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
			out.put(Api.pick(rows.get(i), keys));
		}
		return out;
	}

	/** A gift as the lists read it; validity is the whole days left (negative once expired). */
	static JSONObject gift(JSONObject g, long validity) throws JSONException {
		JSONObject o = new JSONObject();
		String[] keys = {"ID", "PayOrderID", "IsSplit", "ParentGiftMoneyID", "MemberCardID", "KMoney", "Status",
				"ShopCardID", "GiftMoneyTypeID", "ShopID", "IsAdd"};
		for (String k : keys) {
			o.put(k, g.opt(k) == null ? 0 : g.get(k));
		}
		for (String k : new String[] {"LimitForShopTypeIDs", "LimitForShopIDs", "ExpireTime", "Createtime",
				"MinUseMoneyText", "NameDesc"}) {
			o.put(k, g.optString(k, k.startsWith("Limit") ? "*" : ""));
		}
		return o.put("validity", validity).put("IsCanUse", validity >= 0 && g.optInt("Status") == 1 ? 1 : 0);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
