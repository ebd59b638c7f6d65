package com.syledex.map.android.maps.mapgenerator;

import android.graphics.Bitmap;

import com.syledex.map.core.model.GeoPoint;
import com.syledex.map.core.model.MapDefinition;

/**
 * The abstract MapRenderer creates map tile images for given tile coordinates.
 */
public abstract class MapRenderer {

	public int getMapId() {
		return 1000;
	}

	/**
	 * Called when a MapGeneratorJob needs to be executed.
	 *
	 * @param mapGeneratorJob
	 *            the job to execute.
	 * @return the map tile image.
	 */
	public abstract Bitmap executeJob(MapGeneratorJob mapGeneratorJob);

	/**
	 * Returns the definition for one zoom level. UrlMapRenderer returns null when no definition is
	 * registered for it.
	 */
	public abstract MapDefinition getMapDefinition(int zoomLevel);

	public abstract GeoPoint getStartPoint();

	public abstract int getStartZoomLevel();

	public abstract int getMinZoomLevel();

	public abstract int getMaxZoomLevel();

}
