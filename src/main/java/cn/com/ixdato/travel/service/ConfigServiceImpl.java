/*
 * Each public method posts to its own endpoint with no parameters and hands a private handler to
 * sendPostRequest. It then returns what that handler built, which stays null if parsing never
 * reached the handler's hook. getConfig reads a single record holding a cities array.
 * queryMapConfigs reads an array of named groups, each with maps, and each map with a list of
 * width and height limits. Missing optional fields fall back to defaults through the opt methods,
 * while a missing id, width or height makes getInt throw.
 */
package cn.com.ixdato.travel.service;

import cn.com.ixdato.travel.model.City;
import cn.com.ixdato.travel.model.Config;
import cn.com.ixdato.travel.model.MapConfig;
import cn.com.ixdato.travel.model.MapEntity;
import cn.com.ixdato.travel.model.MapLimit;

import com.syledex.core.android.rpc.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigServiceImpl extends TravelBaseService implements ConfigService {

	@Override
	public Config getConfig() {
		ConfigResponseHandler handler = new ConfigResponseHandler();
		sendPostRequest("/api/config.shtml", null, handler);
		// Null if parseRecord never ran for this response.
		return handler.config;
	}

	@Override
	public List<MapConfig> queryMapConfigs() {
		MapConfigResponseHandler handler = new MapConfigResponseHandler();
		sendPostRequest("/api/map-config.shtml", null, handler);
		return handler.mapConfigs;
	}

	private static class ConfigResponseHandler extends JsonResponseHandler {

		/**
		 * Null until parseRecord runs.
		 */
		private Config config;

		@Override
		protected void parseRecord(JSONObject json) throws Exception {
			super.parseRecord(json);
			// The Config is created before the cities check, so a record with no accepted cities
			// node still yields a Config whose cities were never set.
			config = new Config();
			// Cities are read only when validateNode accepts the "cities" node.
			if (validateNode(json, "cities")) {
				JSONArray array = json.getJSONArray("cities");
				List<City> cities = new ArrayList<City>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					City city = new City();
					// getInt throws when id is missing or not a number, and the exception leaves
					// parseRecord; the other city fields fall back to empty text or false.
					city.setId(item.getInt("id"));
					city.setName(item.optString("name"));
					city.setAirportCode(item.optString("airport_code"));
					city.setCheckinEnable(item.optBoolean("checkin_enable"));
					cities.add(city);
				}
				config.setCities(cities);
			}
		}
	}

	private static class MapConfigResponseHandler extends JsonResponseHandler {

		/**
		 * Null until parseRecordset runs; an empty array gives an empty list.
		 */
		private List<MapConfig> mapConfigs;

		@Override
		protected void parseRecordset(JSONArray json) throws Exception {
			super.parseRecordset(json);
			mapConfigs = new ArrayList<MapConfig>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				MapConfig config = new MapConfig();
				config.setName(item.optString("name"));
				List<MapEntity> maps = new ArrayList<MapEntity>();
				// optJSONArray returns null for a missing or non-array "maps", and the loop
				// condition then gives an empty maps list instead of failing.
				JSONArray mapArray = item.optJSONArray("maps");
				for (int j = 0; mapArray != null && j < mapArray.length(); j++) {
					JSONObject mapItem = mapArray.getJSONObject(j);
					MapEntity map = new MapEntity();
					// As with cities, getInt throws on a missing or non-numeric map id, while
					// name, URL and zoom level fall back to empty text or 0.
					map.setId(mapItem.getInt("id"));
					map.setName(mapItem.optString("name"));
					map.setMapUrl(mapItem.optString("map_url"));
					map.setMapMaxZoomLevel(mapItem.optInt("map_max_zoom_level"));
					List<MapLimit> limits = new ArrayList<MapLimit>();
					JSONArray limitArray = mapItem.optJSONArray("limits");
					// A missing "limits" array gives an empty list; [{"width":1024,"height":768}]
					// gives one MapLimit of 1024 by 768.
					for (int k = 0; limitArray != null && k < limitArray.length(); k++) {
						MapLimit limit = new MapLimit();
						limit.setWidth(limitArray.getJSONObject(k).getInt("width"));
						limit.setHeight(limitArray.getJSONObject(k).getInt("height"));
						limits.add(limit);
					}
					map.setLimits(limits);
					maps.add(map);
				}
				config.setMaps(maps);
				mapConfigs.add(config);
			}
		}
	}
}
