/*
 * Part of the backend stand-in (see StubServer): the gesture lock's password check.
 * Routes registered here after the base groups replace a base route of the same path.
 * The login password is compared as the app sends it, with the member row's "Password".
 */
package stubserver;

import org.json.JSONObject;

public class GestureApi {

	static void register(final StubServer s) {
		s.route("/memberinfo/checkPasswd", req -> {
			JSONObject m = MemberApi.member(s, req);
			if (m == null) {
				return Api.notLoggedIn();
			}
			if (!m.optString("Password").equals(req.get("passwd"))) {
				return Api.fail("登录密码错误");
			}
			return Api.ok();
		});
	}
}
