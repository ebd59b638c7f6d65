/*
 * Holds one vertex of a drawn line as an overlay item. The origin point is copied from the given
 * point. The current pixel position starts equal to it and is then overwritten by updatePosition
 * or the pixel setters. Offsets are stored as int but returned as float to fit the item interface,
 * and they start at 0.
 */
package com.syledex.map.android.maps.overlay;

import android.graphics.Point;

public class PointOveryItem implements OverlayItem {

	private Point originPoint;
	private int pixelX;
	private int pixelY;
	private int offsetX;
	private int offsetY;

	/**
	 * Initialize
	 */
	public PointOveryItem() {
		super();
	}

	/**
	 * Initialize Point Overy Item with a point
	 * 
	 * @param point
	 */
	public PointOveryItem(Point point) {
		super();
		// A null point, like the no-argument constructor, leaves the origin null and both pixel
		// values at 0.
		if (point != null) {

			pixelX = point.x;
			pixelY = point.y;

			// A new Point keeps the origin apart from any later change to the caller's point.
			originPoint = new Point(pixelX, pixelY);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syledex.map.android.maps.overlay.OverlayItem#getOriginPoint()
	 */
	@Override
	public Point getOriginPoint() {
		return originPoint;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syledex.map.android.maps.overlay.OverlayItem#getPixelX()
	 */
	@Override
	public int getPixelX() {
		return pixelX;
	}

	public void setPixelX(int pixelX) {
		this.pixelX = pixelX;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syledex.map.android.maps.overlay.OverlayItem#getPixelY()
	 */
	@Override
	public int getPixelY() {
		return pixelY;
	}

	public void setPixelY(int pixelY) {
		this.pixelY = pixelY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syledex.map.android.maps.overlay.OverlayItem#getOffsetX()
	 */
	@Override
	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syledex.map.android.maps.overlay.OverlayItem#getOffsetY()
	 */
	@Override
	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syledex.map.android.maps.overlay.OverlayItem#updatePosition(int, int)
	 */
	@Override
	public void updatePosition(int pixelX, int pixelY) {
		this.pixelX = pixelX;
		this.pixelY = pixelY;
	}
}
