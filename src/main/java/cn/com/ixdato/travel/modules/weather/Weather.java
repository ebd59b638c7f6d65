/*
 * Holds one day of weather as built by WeatherServiceImpl: an icon index, a weather name, three
 * temperatures and a date, all but the index kept as text.
 */
package cn.com.ixdato.travel.modules.weather;

import java.io.Serializable;

/**
 * 天气（type 为天气图标下标）
 */
public class Weather implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When the response has no type, the parser's optInt stores 0, which is also the default
	 * before any set.
	 */
	private int type;

	private String weatherName;

	/**
	 * Temperatures stay strings; no unit is added and no number is parsed, and a missing field
	 * arrives as the empty string from optString.
	 */
	private String currentTemp;

	private String maxTemp;

	private String minTemp;

	private String date;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getWeatherName() {
		return weatherName;
	}

	public void setWeatherName(String weatherName) {
		this.weatherName = weatherName;
	}

	public String getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}

	public String getMaxTemp() {
		return maxTemp;
	}

	public void setMaxTemp(String maxTemp) {
		this.maxTemp = maxTemp;
	}

	public String getMinTemp() {
		return minTemp;
	}

	public void setMinTemp(String minTemp) {
		this.minTemp = minTemp;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
