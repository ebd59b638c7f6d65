// Stand-in for the Baidu Map SDK 2.x overlay base (com.baidu.mapapi.map.Overlay): something the stand-in
// MapView draws over its background.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}
}
