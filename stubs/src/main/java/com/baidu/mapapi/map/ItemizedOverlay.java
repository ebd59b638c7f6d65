// Stand-in for the Baidu Map SDK 2.x item overlay (com.baidu.mapapi.map.ItemizedOverlay): keeps its items
// and draws the marker at each, its bottom centre on the point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private final MapView mapView;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		mapView.invalidate();
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		if (marker == null) {
			return;
		}
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 24;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 24;
		Point p = new Point();
		for (Item item : items) {
			view.toPixels(item.getPoint(), p);
			marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
			marker.draw(canvas);
		}
	}
}
