/*
 * Part of the backend stand-in (see StubServer): login, registration, password recovery and log-out.
 * Routes registered here after the base groups replace a base route of the same path.
 * The SMS and voice gateway is a stand-in: a code "sent" to a phone is only kept in the table smsCodes
 * ({Mobile, Type, Code}; Type "register" or "findpwd"), where a test's own call can read it.
 */
package stubserver;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

public class AccountApi {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StubServer s) {
		s.route("/member/login", req -> {
			JSONObject m = s.store.find("members", "Mobile", req.get("mobile"));
			if (m == null || !m.optString("Password").equals(req.get("passwd"))) {
				// the app reads the display flag before the status
				return Api.fail("手机号或密码错误").put("is_display_cardsoncard", 1);
			}
			return MemberApi.loginAnswer(s, m);
		});
		s.route("/member/checkMobile", req -> {
			JSONObject m = s.store.find("members", "Mobile", req.get("mobile"));
			return m == null ? Api.ok() : Api.fail(10, "该手机号已注册").put("Name", m.optString("Name"));
		});
		s.route("/member/getRegisterCode", req -> send(s, req.get("mobile"), "register"));
		s.route("/member/getFindPwdCode", req -> send(s, req.get("mobile"), "findpwd"));
		s.route("/member/getVoiceCode", req -> send(s, req.get("mobile"), "2".equals(req.get("type")) ? "findpwd" : "register"));
		s.route("/member/checkRegisterCode", req -> check(s, req.get("mobile"), "register", req.get("checkCode"))
				? Api.ok() : Api.fail("验证码错误"));
		s.route("/member/checkFindPwdCode", req -> check(s, req.get("mobile"), "findpwd", req.get("checkCode"))
				? Api.ok() : Api.fail("验证码错误"));
		s.route("/member/register", req -> {
			String mobile = req.get("mobile", "");
			String passwd = req.get("passwd", "");
			if (s.store.find("members", "Mobile", mobile) != null) {
				return Api.fail("该手机号已注册");
			}
			if (!check(s, mobile, "register", req.get("checkCode"))) {
				return Api.fail("验证码错误");
			}
			if (passwd.length() < 7 || passwd.length() > 16) {
				return Api.fail("密码长度为7-16位");
			}
			s.store.remove("smsCodes", "Mobile", mobile);
			JSONObject m = new JSONObject().put("Mobile", mobile).put("Password", passwd)
					.put("CheckCode", UUID.randomUUID().toString().substring(0, 6)).put("Name", "").put("IsLock", 0)
					.put("IsSetPayPasswd", 0).put("HeadPic", "");
			return MemberApi.loginAnswer(s, s.store.insert("members", "ID", m));
		});
		s.route("/member/findPwd", req -> {
			JSONObject m = s.store.find("members", "Mobile", req.get("mobile"));
			String passwd = req.get("passwd", "");
			if (m == null || !check(s, req.get("mobile"), "findpwd", req.get("checkCode"))) {
				return Api.fail("验证码错误");
			}
			if (passwd.length() < 7 || passwd.length() > 16) {
				return Api.fail("密码长度为7-16位");
			}
			s.store.remove("smsCodes", "Mobile", req.get("mobile"));
			m.put("Password", passwd);
			return Api.ok().put("GLOBAL_API_UUID", s.store.login(m));
		});
		s.route("/memberinfo/logout", req -> {
			s.store.logout(req.session);
			return Api.ok();
		});
	}

	/** Registration needs a free number, recovery a registered one. */
	private static JSONObject send(StubServer s, String mobile, String type) throws Exception {
		boolean registered = s.store.find("members", "Mobile", mobile) != null;
		if ("register".equals(type) && registered) {
			return Api.fail("该手机号已注册");
		}
		if ("findpwd".equals(type) && !registered) {
			return Api.fail("该手机号未注册");
		}
		return sendCode(s, mobile, type);
	}

	/** "Sends" a new 6-digit code to the number. */
	static JSONObject sendCode(StubServer s, String mobile, String type) throws Exception {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return Api.fail("手机号码格式不正确");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		s.store.insert("smsCodes", "ID", new JSONObject().put("Mobile", mobile).put("Type", type).put("Code", code));
		return Api.ok();
	}

	/** Whether the code is the last one sent to the number for that purpose. */
	static boolean check(StubServer s, String mobile, String type, String code) {
		String last = null;
		for (JSONObject r : s.store.where("smsCodes", "Mobile", mobile)) {
			if (type.equals(r.optString("Type"))) {
				last = r.optString("Code");
			}
		}
		return last != null && last.equals(code);
	}
}
