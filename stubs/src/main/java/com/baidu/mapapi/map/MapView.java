// Stand-in for the Baidu Map SDK 2.x map view (com.baidu.mapapi.map.MapView): a renderer stand-in with no
// tiles. It keeps the centre, zoom and overlays it is given, paints a plain background and draws each
// overlay's items as markers, placed around the centre (256 px per 360 degrees at zoom 0, doubling per
// level); popups are child views laid out above their point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
		popups.clear();
		removeAllViews();
	}

	void toPixels(GeoPoint p, Point out) {
		double scale = 256.0 * Math.pow(2, zoom) / 360.0 / 1e6;
		out.x = getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Point p = new Point();
		for (PopupOverlay popup : popups) {
			View v = popup.view;
			toPixels(popup.point, p);
			int x = p.x - v.getMeasuredWidth() / 2;
			int y = p.y - popup.yOffset - v.getMeasuredHeight();
			v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
	}
}
