// Stands in for the back end's flight-status board: a day's flights of a city's airport (today unless
// scheduleDate names another), departures or arrivals, filtered as the query asks (route, airline,
// number, terminal, time range, status, nature) and sorted by time, from stubs/data/api/flights.json.
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FlightApi implements ApiServer.ApiModule {

	private final String[] cityCodes = {"", "XMN", "FOC", "WUS", "LCX"};

	/** The flight_status_code values of each param.statusId (1 plan, 2 on the way, 3 arrived, 4 delayed, 5 cancelled). */
	private static final String[] STATUS_CODES = {"", "DEFAULT CKI CKC BDO BDF BDC BDP", "ENR RTN BDT ALT DEP", "ARR ARN", "DLY", "CNL"};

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
		flights.sort(Comparator.comparingInt(f -> (f.has("day") ? f.get("day").getAsInt() : 0) * 24 * 60 + f.get("schedule_minute").getAsInt()));
		server.route("/api/active-flight/query.shtml", r -> {
			int cityId = r.intParam("cityId", 0);
			String code = cityId > 0 && cityId < cityCodes.length ? cityCodes[cityId] : null;
			String direction = r.param("param.direction");
			int from = minutes(r.param("startTime"), 0);
			int to = minutes(r.param("endTime"), 24 * 60);
			int statusId = r.intParam("param.statusId", 0);
			String date = r.param("scheduleDate");
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// The search form sends the date unpadded ("2014-3-5"), following sends "2014-03-05".
			String wantedDay = day.format(date == null || date.isEmpty() ? DeviceApi.day(0).getTime() : new SimpleDateFormat("yyyy-M-d").parse(date));
			List<Object> items = new ArrayList<Object>();
			for (JsonObject f : flights) {
				String carrier = f.getAsJsonObject("airline").get("iata_code").getAsString();
				String flight = carrier + f.get("flight").getAsString();
				int minute = f.get("schedule_minute").getAsInt();
				if ((direction == null || direction.equals(f.get("direction").getAsString()))
						&& (code == null || code.equals(f.get("D".equals(direction) ? "origin_code" : "destination_code").getAsString()))
						&& matches(r.param("param.flightCode"), flight, true)
						&& matches(r.param("param.carrier"), carrier, false)
						&& matches(r.param("param.origin"), f.get("origin_code").getAsString(), false)
						&& matches(r.param("param.destination"), f.get("destination_code").getAsString(), false)
						&& matches(r.param("param.terminal"), f.get("terminal").getAsString(), false)
						&& matches(r.param("param.flightNature"), f.get("flight_nature").getAsString(), false)
						&& (statusId <= 0 || statusId >= STATUS_CODES.length || Arrays.asList(STATUS_CODES[statusId].split(" ")).contains(status(f)))
						&& wantedDay.equals(day.format(DeviceApi.day(f.has("day") ? f.get("day").getAsInt() : 0).getTime()))
						&& minute >= from && minute < to) {
					items.add(DeviceApi.flightRecord(f, r));
				}
			}
			return ApiServer.recordset(items, r);
		});
	}

	/** The status code the app shows: an irregular status is a delay unless the flight is cancelled. */
	private static String status(JsonObject f) {
		String code = f.get("flight_status_code").getAsString();
		return f.has("irregular_status") && !"CNL".equals(code) ? "DLY" : code;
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
