/*
 * Part of the backend stand-in (see StubServer): the member's profile, passwords, phone binding and head photo.
 * Routes registered here after the base groups replace a base route of the same path.
 * Pay passwords are kept and compared as the 6 digits that the profile screens send. The SMS and voice gateway
 * is a stand-in: a code "sent" is kept in the table smsCodes ({Mobile, Type, Code}; Type "bindmobile" or
 * "paypwd4|5|6"), where a test's own call can read it. Head photos are kept in StubServer.uploads.
 */
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ProfileApi {


	static void register(final StubServer s) {
		s.route("/memberinfo/saveUserInfo", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			// sex, name and the area come URL-encoded once more inside the form
			if (req.get("name") != null) {
				String name = decode(req.get("name"));
				if (name.length() == 0) {
					return Api.fail("昵称不能为空");
				}
				m.put("Name", name);
			}
			if (req.get("sex") != null) {
				m.put("Sex", decode(req.get("sex")));
			}
			if (req.get("birthdayYear") != null) {
				int y = req.getInt("birthdayYear", 0), mo = req.getInt("birthdayMonth", 0), d = req.getInt("birthdayDay", 0);
				if (y <= 0 || mo < 1 || mo > 12 || d < 1 || d > 31) {
					return Api.fail("生日格式不正确");
				}
				m.put("Birthday_Year", y).put("Birthday_Month", mo).put("Birthday_Day", d);
			}
			if (req.get("areaProvince") != null) {
				m.put("Area_Province", decode(req.get("areaProvince"))).put("Area_City", decode(req.get("areaCity", "")));
			}
			return saved(req);
		});
		s.route("/memberinfo/saveHead", req -> {
			JSONObject m = MemberApi.member(s, req);
			byte[] pic = req.files.get("headPic");
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (pic == null || pic.length == 0) {
				return Api.fail("请选择头像");
			}
			String url = s.keepUpload("head", m.get("ID"), pic);
			m.put("HeadPic", new JSONObject().put("HeadPic", url).toString());
			return Api.ok().put("picUrl", url);
		});
		s.route("/memberinfo/setLoginPassword", req -> {
			JSONObject m = MemberApi.member(s, req);
			String passwd = req.get("Passwd", "");
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (!m.optString("Password").equals(req.get("oldPasswd"))) {
				return Api.fail("原登录密码错误");
			}
			if (passwd.length() < 7 || passwd.length() > 16) {
				return Api.fail("密码长度为7-16位");
			}
			m.put("Password", passwd);
			return saved(req);
		});
		s.route("/memberinfo/checkOldPayPasswd", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			return payPasswordRight(m, req.get("payPasswd")) ? Api.ok() : Api.fail("支付密码错误");
		});
		s.route("/memberinfo/getBindMobileCode", req -> {
			JSONObject m = MemberApi.member(s, req);
			JSONObject owner = s.store.find("members", "Mobile", req.get("mobile"));
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (owner != null) {
				return Api.fail("该手机号已被绑定");
			}
			return AccountApi.sendCode(s, req.get("mobile"), "bindmobile");
		});
		s.route("/memberinfo/getPayPwdCode", req -> {
			JSONObject m = MemberApi.member(s, req);
			return m == null ? Api.notLoggedIn() : AccountApi.sendCode(s, m.optString("Mobile"), "paypwd" + req.get("type"));
		});
		s.route("/memberinfo/getVoiceCodeAuth", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			boolean bind = "3".equals(req.get("type"));
			if (bind && s.store.find("members", "Mobile", req.get("mobile")) != null) {
				return Api.fail("该手机号已被绑定");
			}
			return AccountApi.sendCode(s, bind ? req.get("mobile") : m.optString("Mobile"), bind ? "bindmobile" : "paypwd" + req.get("type"));
		});
		s.route("/memberinfo/setBindMobile", req -> {
			JSONObject m = MemberApi.member(s, req);
			String mobile = req.get("mobile");
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (!payPasswordRight(m, req.get("payPasswd"))) {
				return Api.fail("支付密码错误");
			}
			if (!AccountApi.check(s, mobile, "bindmobile", req.get("checkCode"))) {
				return Api.fail("验证码错误");
			}
			if (s.store.find("members", "Mobile", mobile) != null) {
				return Api.fail("该手机号已被绑定");
			}
			s.store.remove("smsCodes", "Mobile", mobile);
			m.put("Mobile", mobile);
			return saved(req);
		});
		s.route("/memberinfo/setPayPassword", req -> {
			JSONObject m = MemberApi.member(s, req);
			String type = req.get("type", "");
			String passwd = req.get("payPasswd", "");
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (!passwd.matches("\\d{6}")) {
				return Api.fail("支付密码为6位数字");
			}
			if ("4".equals(type) && m.optInt("IsSetPayPasswd") != 0) {
				return Api.fail("支付密码已设置");
			}
			if ("5".equals(type) && !payPasswordRight(m, req.get("oldPayPasswd"))) {
				return Api.fail("原支付密码错误");
			}
			if (!"4".equals(type) && !AccountApi.check(s, m.optString("Mobile"), "paypwd" + type, req.get("checkCode"))) {
				return Api.fail("验证码错误");
			}
			m.put("PayPassword", passwd).put("IsSetPayPasswd", 1);
			return saved(req);
		});
	}

	/** A save's answer: success with the session token, which the app keeps. */
	private static JSONObject saved(StubServer.Request req) throws Exception {
		return Api.ok().put("GLOBAL_API_UUID", req.session);
	}

	private static boolean payPasswordRight(JSONObject m, String given) {
		return m.optInt("IsSetPayPasswd") != 0 && m.optString("PayPassword").equals(given);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
