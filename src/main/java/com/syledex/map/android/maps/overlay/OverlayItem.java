package com.syledex.map.android.maps.overlay;

import android.graphics.Point;

/**
 * Something placed on the map at a pixel position derived from a fixed origin point.
 */
public interface OverlayItem {

	/**
	 * @return the point
	 */
	Point getOriginPoint();

	/**
	 * @return the pixelX
	 */
	int getPixelX();

	/**
	 * @return the pixelY
	 */
	int getPixelY();

	/**
	 * @return the offsetX
	 */
	float getOffsetX();

	/**
	 * @return the offsetY
	 */
	float getOffsetY();

	/**
	 * update position of item view
	 * 
	 * @param pixelX
	 * @param pixelY
	 */
	void updatePosition(int pixelX, int pixelY);
}
