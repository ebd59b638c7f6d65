/*
 * One floor map keyed by an integer id: its name, image address, highest zoom level and a list of
 * per-level sizes.
 */
package cn.com.ixdato.travel.model;

import java.util.List;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 楼层地图
 */
public class MapEntity extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String mapUrl;

	private int mapMaxZoomLevel;

	/**
	 * Sizes are kept as MapLimit entries in whatever order and count the setter receives, with no
	 * check against mapMaxZoomLevel.
	 */
	private List<MapLimit> limits;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public int getMapMaxZoomLevel() {
		return mapMaxZoomLevel;
	}

	public void setMapMaxZoomLevel(int mapMaxZoomLevel) {
		this.mapMaxZoomLevel = mapMaxZoomLevel;
	}

	public List<MapLimit> getLimits() {
		return limits;
	}

	public void setLimits(List<MapLimit> limits) {
		this.limits = limits;
	}
}
