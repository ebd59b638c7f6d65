package com.syledex.map.core.model;

/**
 * One square image of a tile map: its column, row and zoom level.
 */
public class Tile {

	/** Width and height of a tile in pixels. */
	public static final int TILE_SIZE = 256;

	public final long tileX;
	public final long tileY;
	public final int zoomLevel;

	public Tile(long tileX, long tileY, int zoomLevel) {
		this.tileX = tileX;
		this.tileY = tileY;
		this.zoomLevel = zoomLevel;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Tile)) {
			return false;
		}
		Tile other = (Tile) obj;
		return tileX == other.tileX && tileY == other.tileY && zoomLevel == other.zoomLevel;
	}

	@Override
	public int hashCode() {
		return (int) (31 * (31 * tileX + tileY) + zoomLevel);
	}
}
