/*
 * A named point for a map with an integer id from IntegerEntity. It pairs a LocationCty category
 * with geographic coordinates and separate integer x and y points.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 地图上的位置
 */
public class MapMarker extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private LocationCty cty;

	/**
	 * Stored as whole longs, so fractional degrees cannot be stored as they are; any scaling is up
	 * to the code that sets them.
	 */
	private long latitude;

	private long longitude;

	/**
	 * These ints are kept apart from latitude and longitude; nothing here converts one pair into
	 * the other.
	 */
	private int pointX;

	private int pointY;

	public void setName(String name) {
		this.name = name;
	}

	public void setCty(LocationCty cty) {
		this.cty = cty;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}

	public int getPointX() {
		return pointX;
	}

	public void setPointX(int pointX) {
		this.pointX = pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public void setPointY(int pointY) {
		this.pointY = pointY;
	}
}
