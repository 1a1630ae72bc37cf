/*
 * Part of the backend stand-in (see StubServer): feedback and the app version.
 * Routes registered here after the base groups replace a base route of the same path.
 */
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SettingApi {

	static void register(final StubServer s) {
		s.route("/feedback/add", req -> {
			// the app URL-encodes both values itself before the request encodes them
			String content = URLDecoder.decode(req.get("content", ""), StandardCharsets.UTF_8).trim();
			if (content.length() == 0) {
				return Api.fail("请输入您的意见或建议");
			}
			JSONObject m = MemberApi.member(s, req);
			JSONObject row = new JSONObject();
			row.put("MemberID", m == null ? JSONObject.NULL : m.get("ID"));
			row.put("Content", content);
			row.put("Contract", URLDecoder.decode(req.get("contract", ""), StandardCharsets.UTF_8));
			s.store.insert("feedbacks", "ID", row);
			JSONObject out = Api.ok();
			out.put("GLOBAL_API_UUID", req.session == null ? "" : req.session);
			return out;
		});
	}
}
