// Stand-in for the Baidu Map SDK 2.x map controller (com.baidu.mapapi.map.MapController): sets the centre,
// zoom and tap switch of the stand-in MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		mapView.setClickable(enable);
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void setCenter(GeoPoint center) {
		mapView.center = center;
		mapView.requestLayout();
		mapView.invalidate();
	}
}
