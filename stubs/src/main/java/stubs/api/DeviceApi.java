// Stands in for the back end's device paths: device registration, the device's current city, and
// the flights a member (or, before login, a device uuid or session) follows.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceApi implements ApiServer.ApiModule {

	private final String[] cityCodes = {"", "XMN", "FOC", "WUS", "LCX"};

	/** Registered devices by uuid (or session). */
	final Map<String, Map<String, String>> devices = new ConcurrentHashMap<String, Map<String, String>>();

	/** Followed flight ids by owner (member id, device uuid or session). */
	final Map<String, Set<Integer>> follows = new ConcurrentHashMap<String, Set<Integer>>();

	final Map<Integer, JsonObject> flights = new LinkedHashMap<Integer, JsonObject>();

	@Override
	public void register(ApiServer server) {
		try {
			for (JsonElement e : server.data("flights.json").getAsJsonArray()) {
				flights.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
			}
			for (JsonElement e : server.data("members.json").getAsJsonArray()) {
				Set<Integer> ids = ConcurrentHashMap.newKeySet();
				e.getAsJsonObject().getAsJsonArray("follows").forEach(id -> ids.add(id.getAsInt()));
				follows.put(e.getAsJsonObject().get("id").getAsString(), ids);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("/api/register-device.shtml", r -> {
			devices.put(owner(r), r.params);
			return ApiServer.ok();
		});
		server.route("/api/sendCurrentCity.shtml", r -> {
			r.session.attributes.put("cityId", r.intParam("cityid", 1));
			return ApiServer.ok();
		});
		server.route("/api/follow/query.shtml", r -> {
			int cityId = r.intParam("cityId", 0);
			String code = cityId > 0 && cityId < cityCodes.length ? cityCodes[cityId] : null;
			List<Object> items = new ArrayList<Object>();
			for (int id : followed(r)) {
				JsonObject flight = flights.get(id);
				if (flight != null && (code == null || code.equals(flight.get("origin_code").getAsString())
						|| code.equals(flight.get("destination_code").getAsString()))) {
					items.add(flightRecord(flight));
				}
			}
			return ApiServer.recordset(items, r);
		});
		server.route("/api/follow/follow.shtml", r -> {
			int id = r.intParam("flightId", 0);
			if (!flights.containsKey(id)) {
				return ApiServer.exception("FlightNotFoundException", "航班不存在");
			}
			followed(r).add(id);
			return ApiServer.ok();
		});
		server.route("/api/follow/unfollow.shtml", r -> {
			followed(r).remove(r.intParam("flightId", 0));
			return ApiServer.ok();
		});
	}

	private Set<Integer> followed(ApiServer.Request r) {
		return follows.computeIfAbsent(owner(r), k -> ConcurrentHashMap.newKeySet());
	}

	/** The member logged in on the session, else the device uuid, else the session. */
	static String owner(ApiServer.Request r) {
		JsonObject member = MemberApi.loginMember(r);
		if (member != null) {
			return member.get("id").getAsString();
		}
		String uuid = r.param("uuid");
		return uuid != null && !uuid.isEmpty() ? "uuid:" + uuid : "session:" + r.session.id;
	}

	/** The flight with its schedule time on today's date (epoch ms). */
	static JsonObject flightRecord(JsonObject flight) {
		JsonObject record = flight.deepCopy();
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, record.remove("schedule_minute").getAsInt());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		record.addProperty("schedule_time", time.getTimeInMillis());
		return record;
	}
}
