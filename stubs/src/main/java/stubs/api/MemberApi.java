// Stands in for the back end's member paths: log in (binds the member to the session cookie) and
// log out, over the members seeded from stubs/data/api/members.json. Its store is the one every
// member path uses (TravelApi signs up and changes members in it, SecondApi finds friends in it).
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemberApi implements ApiServer.ApiModule {

	private static final String MEMBER = "member";

	/** username -> member */
	final Map<String, JsonObject> members = new ConcurrentHashMap<String, JsonObject>();

	@Override
	public void register(ApiServer server) {
		try {
			for (JsonElement e : server.data("members.json").getAsJsonArray()) {
				members.put(e.getAsJsonObject().get("username").getAsString(), e.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("/api/login.shtml", r -> {
			JsonObject member = members.get(r.param("username"));
			if (member == null) {
				return ApiServer.exception("InvalidUsernameException", "用户名不存在");
			}
			if (!member.get("password").getAsString().equals(r.param("password"))) {
				return ApiServer.exception("InvalidPasswordException", "密码错误");
			}
			r.session.attributes.put(MEMBER, member);
			return ApiServer.record(profile(member));
		});
		server.route("/api/logout.shtml", r -> {
			r.session.attributes.remove(MEMBER);
			return ApiServer.ok();
		});
	}

	/** The member logged in on the request's session, or null. */
	public static JsonObject loginMember(ApiServer.Request request) {
		return (JsonObject) request.session.attributes.get(MEMBER);
	}

	/** The member with this telephone, or null. */
	JsonObject byTel(String tel) {
		for (JsonObject m : members.values()) {
			if (m.get("tel").getAsString().equals(tel)) {
				return m;
			}
		}
		return null;
	}

	static Map<String, Object> profile(JsonObject member) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		for (String key : new String[] {"id", "username", "name", "tel", "gender"}) {
			record.put(key, member.get(key));
		}
		return record;
	}
}
