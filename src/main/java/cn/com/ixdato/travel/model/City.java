/*
 * Airport city entity with an integer id from IntegerEntity, a name, an airport code and a
 * check-in flag, which also maps its id to a bundled cover picture.
 */
package cn.com.ixdato.travel.model;

import cn.com.ixdato.travel.R;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 城市（机场）
 */
public class City extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String airportCode;

	private boolean checkinEnable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public boolean isCheckinEnable() {
		return checkinEnable;
	}

	public void setCheckinEnable(boolean checkinEnable) {
		this.checkinEnable = checkinEnable;
	}

	/**
	 * 城市封面图片：1 厦门，2 福州，3 武夷山，4 连城（冠豸山）
	 */
	public int getCityCoverResource() {
		// A null id counts as 1, so it and any id outside 2 to 4 fall to the default cover; id 3
		// gives wys_cover, while id 7 gives xm_cover.
		switch (getId() == null ? 1 : getId().intValue()) {
		case 2:
			return R.drawable.fz_cover;
		case 3:
			return R.drawable.wys_cover;
		case 4:
			return R.drawable.gzs_cover;
		default:
			return R.drawable.xm_cover;
		}
	}
}
