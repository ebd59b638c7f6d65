// Stands in for the back end's flight-status board: today's flights of a city's airport, departures
// or arrivals, filtered as the query asks and sorted by time, from stubs/data/api/flights.json.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FlightApi implements ApiServer.ApiModule {

	private final String[] cityCodes = {"", "XMN", "FOC", "WUS", "LCX"};

	final List<JsonObject> flights = new ArrayList<JsonObject>();

	@Override
	public void register(ApiServer server) {
		try {
			for (JsonElement e : server.data("flights.json").getAsJsonArray()) {
				flights.add(e.getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		flights.sort(Comparator.comparingInt(f -> f.get("schedule_minute").getAsInt()));
		server.route("/api/active-flight/query.shtml", r -> {
			int cityId = r.intParam("cityId", 0);
			String code = cityId > 0 && cityId < cityCodes.length ? cityCodes[cityId] : null;
			String direction = r.param("param.direction");
			int from = minutes(r.param("startTime"), 0);
			int to = minutes(r.param("endTime"), 24 * 60);
			List<Object> items = new ArrayList<Object>();
			for (JsonObject f : flights) {
				String flight = f.get("flight").getAsString();
				int minute = f.get("schedule_minute").getAsInt();
				if ((direction == null || direction.equals(f.get("direction").getAsString()))
						&& (code == null || code.equals(f.get("D".equals(direction) ? "origin_code" : "destination_code").getAsString()))
						&& matches(r.param("param.flightCode"), flight, true)
						&& matches(r.param("param.carrier"), flight, false)
						&& matches(r.param("param.origin"), f.get("origin_code").getAsString(), false)
						&& matches(r.param("param.destination"), f.get("destination_code").getAsString(), false)
						&& matches(r.param("param.terminal"), f.get("terminal").getAsString(), false)
						&& minute >= from && minute < to) {
					items.add(DeviceApi.flightRecord(f));
				}
			}
			return ApiServer.recordset(items, r);
		});
	}

	/** An empty wanted value matches everything; otherwise the value contains it or starts with it. */
	private static boolean matches(String wanted, String value, boolean contains) {
		if (wanted == null || wanted.isEmpty()) {
			return true;
		}
		String upper = wanted.toUpperCase();
		return contains ? value.contains(upper) : value.startsWith(upper);
	}

	/** "HH:mm" as minutes of the day. */
	private static int minutes(String time, int defaultValue) {
		if (time == null || time.isEmpty()) {
			return defaultValue;
		}
		String[] parts = time.split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
	}
}
