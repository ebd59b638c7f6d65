// Stand-in for the Baidu Map SDK 2.x popup (com.baidu.mapapi.map.PopupOverlay): shows the given view in
// the MapView above a point; a tap on it goes to the click listener as popup 0.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	private final PopupClickListener listener;
	View view;
	GeoPoint point;
	int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(View popup, GeoPoint point, int yOffset) {
		if (view != null) {
			mapView.removeView(view);
		}
		this.view = popup;
		this.point = point;
		this.yOffset = yOffset;
		popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickedPopup(0);
				}
			}
		});
		mapView.addView(popup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mapView.popups.add(this);
	}
}
