// Stands in for the back end's configuration and weather paths: cities, terminal floor maps (those of
// the city the device last sent, sendCurrentCity; 厦门 before that), and the weather of a city (today
// first, then the forecast), seeded from stubs/data/api/config.json. It serves the floor-map pictures
// (full addresses, as the map screen loads them) and the weather icons that ExternalApi's weather names.
package stubs.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigApi implements ApiServer.ApiModule {

	static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

	@Override
	public void register(ApiServer server) {
		JsonObject config;
		try {
			config = server.data("config.json").getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		JsonArray cities = config.getAsJsonArray("cities");
		JsonArray mapConfigs = config.getAsJsonArray("map_configs");
		JsonObject weather = config.getAsJsonObject("weather");

		server.route("/api/config.shtml", r -> {
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("cities", cities);
			return ApiServer.record(record);
		});
		for (JsonElement mapConfig : mapConfigs) {
			mapConfig.getAsJsonObject().getAsJsonArray("maps").forEach(m -> server.picture(m.getAsJsonObject().get("map_url").getAsString()));
		}
		for (Map.Entry<String, JsonElement> city : weather.entrySet()) {
			for (JsonElement day : city.getValue().getAsJsonObject().getAsJsonArray("days")) {
				server.picture("/images/weather/day/" + day.getAsJsonArray().get(0).getAsInt() + ".png");
				server.picture("/images/weather/night/" + day.getAsJsonArray().get(0).getAsInt() + ".png");
			}
		}
		server.route("/api/map-config.shtml", r -> {
			Object cityId = r.session.attributes.getOrDefault("cityId", 1);
			List<JsonElement> items = new ArrayList<JsonElement>();
			for (JsonElement mapConfig : mapConfigs) {
				if (cityId.equals(mapConfig.getAsJsonObject().get("cityId").getAsInt())) {
					items.add(mapConfig);
				}
			}
			return ApiServer.hosted(ApiServer.recordset(items, r), r, Collections.singleton("map_url"));
		});
		server.route("/api/weather.shtml", r -> {
			JsonObject city = weather.getAsJsonObject(String.valueOf(r.intParam("cityId", 1)));
			if (city == null) {
				return ApiServer.exception("CityNotFoundException", "不支持的城市");
			}
			List<Object> items = new ArrayList<Object>();
			Calendar day = Calendar.getInstance();
			JsonArray days = city.getAsJsonArray("days");
			for (int i = 0; i < days.size(); i++) {
				JsonArray d = days.get(i).getAsJsonArray();
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("type", d.get(0).getAsInt());
				item.put("weather_name", d.get(1).getAsString());
				item.put("max_temp", d.get(2).getAsString());
				item.put("min_temp", d.get(3).getAsString());
				item.put("date", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
				if (i == 0) {
					item.put("current_temp", city.get("current_temp").getAsString());
				}
				items.add(item);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			return ApiServer.recordset(items, r);
		});
	}
}
