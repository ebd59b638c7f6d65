/*
 * Shows a map marker as an image view. The marker's pixel position is read once, at construction,
 * and kept as a fixed origin point. updatePosition later replaces the current pixel position and
 * lays the view out at it through Overlay layout parameters.
 */
package com.syledex.map.android.maps.overlay;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syledex.map.core.model.MapMarker;

public class MarkerView extends ImageView implements OverlayItem {

	private MapMarker marker;
	private Point originPoint;
	private int pixelX;
	private int pixelY;
	private float offsetX = 0;
	private float offsetY = 0;

	public MarkerView(Context context, MapMarker marker) {
		super(context);
		this.marker = marker;
		// With a null marker, the origin point stays null and both pixel values stay 0.
		if (marker != null) {
			
			this.pixelX = marker.getPixelX();
			this.pixelY = marker.getPixelY();
			this.originPoint = new Point(pixelX, pixelY);
		}
	}

	public MapMarker getMapMarker() {
		return marker;
	}

	@Override
	public Point getOriginPoint() {
		return originPoint;
	}

	@Override
	public int getPixelX() {
		return pixelX;
	}

	@Override
	public int getPixelY() {
		return pixelY;
	}

	@Override
	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	@Override
	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	public void updatePosition(final int x, final int y) {
		pixelX = x;
		pixelY = y;

		// Besides updating the fields, x and y go into wrap-content layout params, which place the
		// view itself.
		Overlay.LayoutParams layoutParams = new Overlay.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
		this.setLayoutParams(layoutParams);
	}
}
