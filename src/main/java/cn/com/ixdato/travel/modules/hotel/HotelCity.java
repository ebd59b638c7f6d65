/*
 * City for hotel search: an integer id from IntegerEntity and a name, null until set.
 */
package cn.com.ixdato.travel.modules.hotel;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 酒店城市
 */
public class HotelCity extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
