/*
 * Serializable system configuration holding the list of cities; the list stays null until
 * setCities is called.
 */
package cn.com.ixdato.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 系统配置
 */
public class Config implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<City> cities;

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
