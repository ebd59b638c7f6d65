/*
 * Serializable terminal map configuration: a name plus the list of floor maps, both null until
 * set; getMaps returns the stored list itself.
 */
package cn.com.ixdato.travel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 航站楼地图配置
 */
public class MapConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<MapEntity> maps;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MapEntity> getMaps() {
		return maps;
	}

	public void setMaps(List<MapEntity> maps) {
		this.maps = maps;
	}
}
