/*
 * Declares the single call that fetches weather for the current city as a list of Weather entries.
 */
package cn.com.ixdato.travel.modules.weather.service;

import cn.com.ixdato.travel.modules.weather.Weather;

import java.util.List;

public interface WeatherService {

	/**
	 * 当前城市的天气：第一项为当前天气，其后为预报
	 */
	List<Weather> queryWeather();
}
