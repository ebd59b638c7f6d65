package com.syledex.map.android.maps.mapgenerator;

import com.syledex.map.core.model.Tile;

/**
 * A request for one tile of one map; equal jobs are the same cache key.
 */
public class MapGeneratorJob {

	public final Tile tile;
	private final int mapId;

	public MapGeneratorJob(int mapId, Tile tile) {
		this.mapId = mapId;
		this.tile = tile;
	}

	public int getMapId() {
		return mapId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MapGeneratorJob)) {
			return false;
		}
		MapGeneratorJob other = (MapGeneratorJob) obj;
		return mapId == other.mapId && tile.equals(other.tile);
	}

	@Override
	public int hashCode() {
		return 31 * mapId + tile.hashCode();
	}
}
