package com.syledex.map.core.model;

/**
 * The size of a map image at one zoom level, and so the number of tiles it spans.
 */
public class MapDefinition {

	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Tile columns: a partial tile at the right edge counts. */
	public int getTileXCount() {
		return (width + Tile.TILE_SIZE - 1) / Tile.TILE_SIZE;
	}

	/** Tile rows: a partial tile at the bottom edge counts. */
	public int getTileYCount() {
		return (height + Tile.TILE_SIZE - 1) / Tile.TILE_SIZE;
	}
}
