/*
 * Fetches the weather by posting the current city id from the shared helper to the weather
 * endpoint. A private handler turns the response's record array into Weather objects. queryWeather
 * returns whatever list the handler holds once sendPostRequest has returned.
 */
package cn.com.ixdato.travel.modules.weather.service;

import android.content.Context;

import cn.com.ixdato.travel.modules.weather.Weather;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherServiceImpl extends TravelBaseService implements WeatherService {

	protected Context context;

	public WeatherServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public List<Weather> queryWeather() {
		Map<String, String> param = new HashMap<String, String>();
		// The city id is sent as its decimal string.
		param.put("cityId", String.valueOf(helper.getCityId()));
		WeatherResponseHandler handler = new WeatherResponseHandler();
		sendPostRequest("/api/weather.shtml", param, handler);
		// If the response never reaches parseRecordset, this returns null rather than an empty
		// list.
		return handler.weathers;
	}

	private static class WeatherResponseHandler extends JsonResponseHandler {

		/**
		 * Null until parseRecordset runs.
		 */
		private List<Weather> weathers;

		@Override
		protected void parseRecordset(JSONArray json) throws Exception {
			super.parseRecordset(json);
			// A new list is made on each parse, so an empty array gives an empty list.
			weathers = new ArrayList<Weather>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				Weather weather = new Weather();
				// optInt and optString give 0 and the empty string for missing keys, so an item
				// with some fields missing still becomes a Weather.
				weather.setType(item.optInt("type"));
				weather.setWeatherName(item.optString("weather_name"));
				weather.setCurrentTemp(item.optString("current_temp"));
				weather.setMaxTemp(item.optString("max_temp"));
				weather.setMinTemp(item.optString("min_temp"));
				weather.setDate(item.optString("date"));
				weathers.add(weather);
			}
		}
	}
}
