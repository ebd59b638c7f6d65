package com.prirarix.indoorsdk.algorithm;

import com.prirarix.indoorsdk.algorithm.entity.MapInfo;

/**
 * Engine to application callbacks.
 */
public interface IndoorLocCallback {

	void onFloorChange(MapInfo mapInfo);

	/** x, y are fractions 0..1 of the floor map. */
	void onXYChange(float newX, float newY);

	void onDirectionChange(float angle);

	void onGeofenceChange(String name);
}
