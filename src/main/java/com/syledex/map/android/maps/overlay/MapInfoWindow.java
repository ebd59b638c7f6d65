package com.syledex.map.android.maps.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syledex.map.core.model.MapMarker;

/**
 * Info window content is filled in by subclasses. As an OverlayItem it is kept in the controller's
 * list and moves with the map.
 */
public abstract class MapInfoWindow extends RelativeLayout implements OverlayItem {

	public MapInfoWindow(Context context) {
		super(context);
	}

	public MapInfoWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapInfoWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Update data for Info Window follow data from marker set in Map Marker
	 * 
	 * @param marker
	 */
	protected abstract void updateView(MapMarker marker);

}
