// Stands in for the back end's device paths: device registration, the device's current city, and
// the flights a member (or, before login, a session) follows (by time), and its indoor position.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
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

	/** Last indoor position (x, y, floor) by owner, as the navigation service reports it. */
	final Map<String, String[]> positions = new ConcurrentHashMap<String, String[]>();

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
		server.route("/api/updateXY.shtml", r -> {
			positions.put(owner(r), new String[] {r.param("entityQuery.lngx"), r.param("entityQuery.laty"), r.param("entityQuery.floorId")});
			return ApiServer.model(true, "", null);
		});
		server.route("/api/follow/query.shtml", r -> {
			int cityId = r.intParam("cityId", 0);
			String code = cityId > 0 && cityId < cityCodes.length ? cityCodes[cityId] : null;
			List<JsonObject> items = new ArrayList<JsonObject>();
			for (int id : followed(r)) {
				JsonObject flight = flights.get(id);
				if (flight != null && (code == null || code.equals(flight.get("origin_code").getAsString())
						|| code.equals(flight.get("destination_code").getAsString()))) {
					items.add(flightRecord(flight, r));
				}
			}
			items.sort(Comparator.comparingLong(f -> f.get("schedule_time").getAsLong()));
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

	/** The member's follows, else the session's: following sends no uuid, only the refresh of the push marks does. */
	private Set<Integer> followed(ApiServer.Request r) {
		JsonObject member = MemberApi.loginMember(r);
		return follows.computeIfAbsent(member != null ? member.get("id").getAsString() : "session:" + r.session.id,
				k -> ConcurrentHashMap.newKeySet());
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

	/**
	 * The flight on its day (today, or "day" days on): its minutes of the day and its segments' become
	 * times (epoch ms, "schedule_minute" gives "schedule_time"), and the airline logo a URL on this server.
	 */
	static JsonObject flightRecord(JsonObject flight, ApiServer.Request r) {
		JsonObject record = flight.deepCopy();
		Calendar day = day(record.has("day") ? record.remove("day").getAsInt() : 0);
		record.addProperty("operation_date", day.getTimeInMillis());
		times(record, day);
		if (record.has("flight_segments")) {
			record.getAsJsonArray("flight_segments").forEach(s -> times(s.getAsJsonObject(), day));
		}
		if (record.has("airline")) {
			JsonObject airline = record.getAsJsonObject("airline");
			airline.addProperty("logo", ApiServer.host(r) + airline.get("logo").getAsString());
		}
		return record;
	}

	/** Midnight of today plus the given days. */
	static Calendar day(int days) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	private static void times(JsonObject item, Calendar day) {
		for (String key : new ArrayList<String>(item.keySet())) {
			if (key.endsWith("_minute")) {
				Calendar time = (Calendar) day.clone();
				time.add(Calendar.MINUTE, item.remove(key).getAsInt());
				item.addProperty(key.replace("_minute", "_time"), time.getTimeInMillis());
			}
		}
	}
}
