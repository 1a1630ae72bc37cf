/*
 * Part of the backend stand-in (see StubServer): members, their sessions and devices.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberApi {

	public static final String GUEST_MOBILE = "17100000000";

	/** What the app reads of a member (never the password). */
	static final String[] MEMBER_KEYS = {"ID", "Mobile", "CheckCode", "Sex", "Name", "Email", "IsLock",
			"Birthday_Year", "Birthday_Month", "Birthday_Day", "Area_Province", "Area_City", "IsSetPayPasswd",
			"HeadPic", "ShangCiLoginTime"};

	static void register(final StubServer s) {
		s.route("/member/autoLogin", req -> {
			JSONObject m = s.store.find("members", "Mobile", req.get("mobile"));
			if (m == null || !m.optString("CheckCode").equals(req.get("checkCode"))) {
				return Api.fail("登录已失效，请重新登录");
			}
			return loginAnswer(s, m);
		});
		s.route("/member/addDevice", req -> {
			JSONObject d = new JSONObject();
			for (String k : req.params.keySet()) {
				d.put(k, req.get(k));
			}
			s.store.insert("devices", "ID", d);
			return Api.ok();
		});
	}

	/** The answer of a successful login: a new session, the member, its counts and the versions. */
	static JSONObject loginAnswer(StubServer s, JSONObject m) throws JSONException {
		JSONObject out = Api.ok();
		out.put("is_display_cardsoncard", 1);
		out.put("GLOBAL_API_UUID", s.store.login(m));
		out.put("mobile", m.getString("Mobile"));
		out.put("member", Api.pick(m, MEMBER_KEYS));
		out.put("msgCount", new JSONObject()
				.put("payordercount", s.store.where("bills", "MemberID", m.get("ID")).size())
				.put("systemcount", s.store.where("systemMessages", "MemberID", m.get("ID")).size()));
		out.put("versions", versions(s));
		out.put("record", new JSONObject().put("CarriedMoney", m.optDouble("CarriedMoney", 0)));
		out.put("giftmoney", MoneyApi.usableGiftMoney(s, m));
		// the invitation the member shares: its link, title, text and picture
		out.put("invate_share_url", "{server}/share/invite/" + m.get("ID")).put("invate_share_title", "卡送邀请您注册");
		out.put("invate_share_desc", "注册即送红包").put("invate_share_pic", "{server}/img/invite.png");
		return out;
	}

	static JSONArray versions(StubServer s) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject v : s.store.all("versions")) {
			a.put(Api.pick(v, "Key", "Val"));
		}
		return a;
	}

	/** The member of the request's session, or null. */
	static JSONObject member(StubServer s, StubServer.Request req) {
		return s.store.member(req.session);
	}
}
