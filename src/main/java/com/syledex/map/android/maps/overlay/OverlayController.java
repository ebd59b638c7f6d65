package com.syledex.map.android.maps.overlay;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.syledex.map.android.maps.MapView;
import com.syledex.map.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks the line, markers, my-location item and info window as full-size layers. It keeps every
 * positioned item in overlayItems, so map moves reposition them together.
 */
public class OverlayController extends RelativeLayout {

	// animation
	private static final ScaleAnimation infoWindowFlyInAnimation = new ScaleAnimation(
			0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	static {
		infoWindowFlyInAnimation.setDuration(100);
	}

	private static final ScaleAnimation infoWindowFlyOutAnimation = new ScaleAnimation(
			1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	static {
		infoWindowFlyOutAnimation.setDuration(100);
	}

	// map view
	private final MapView mapView;

	// container
	private final Overlay myLocationOverlay;
	private final Overlay markerOverlay;
	private final Overlay infoContainer;
	private final LineOvery lineContainer;

	// info window
	private MapInfoWindow infoWindow;
	private MarkerView selectedMarkerView;
	
	private List<PointOveryItem> pointOveryItems;
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	

	private OnClickListener showInfoWindowListener = new OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view instanceof MarkerView && infoWindow != null) {

				// Draws the clicked marker above the other markers.
				view.bringToFront();

				MarkerView markerView = (MarkerView) view;
				selectedMarkerView = markerView;

				// update view
				infoWindow.updateView(markerView.getMapMarker());

				// The window's anchor lands on the marker's anchor, e.g. marker 200 + 10 - window
				// offset 50 = 160.
				int x = (int) (markerView.getPixelX() + markerView.getOffsetX() - infoWindow
						.getOffsetX());
				int y = (int) (markerView.getPixelY() + markerView.getOffsetY() - infoWindow
						.getOffsetY());

				// update position of window
				infoWindow.updatePosition(x, y);

				// processing visibility
				infoWindow.setVisibility(View.VISIBLE);
				// Visibility is set first so the scale-in animation is seen.
				infoWindow.startAnimation(infoWindowFlyInAnimation);

				// centralize info window
				centralizeInfoWindow(x, y);
			}
		}
	};

	/**
	 * Overlay controller
	 * 
	 * @param context
	 * @param mapView
	 */
	public OverlayController(Context context, MapView mapView) {
		super(context);
		this.mapView = mapView;

		/********************************************************************** 
		 * add line overy
		 * Make lineContainer the bottom layer 
		 **********************************************************************/
		lineContainer = new LineOvery(context);
		// RelativeLayout draws children in the order they are added, so the order of the addView
		// calls below sets the stacking.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lineContainer.setLayoutParams(layoutParams);
		this.addView(lineContainer);

		/********************************************************************** 
		 * add marker overlay 
		 * Markers are clickable, placed above the line container
		 **********************************************************************/
		markerOverlay = new Overlay(context);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		markerOverlay.setLayoutParams(layoutParams);
		this.addView(markerOverlay);

		/********************************************************************** 
		 * add my location overlay 
		 * placed above the marker overlay
		 **********************************************************************/
		myLocationOverlay = new Overlay(context);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myLocationOverlay.setLayoutParams(layoutParams);
		this.addView(myLocationOverlay);

		/********************************************************************** 
		 * add info container 
		 * overlay shows infoWindow, the top layer
		 *************************************************************************** 
		 */
		infoContainer = new Overlay(context);
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		infoContainer.setLayoutParams(layoutParams);
		this.addView(infoContainer);
	}

	/**
	 * Add myLocationMarkerView to myLocationOverlay
	 * 
	 * @param myLocationMarkerView
	 */
	public void setMyLocationMarkerView(OverlayItem myLocationMarkerView) {

		// Zoom level
		int zoomLevel = mapView.getMapViewPosition().getZoomLevel();

		// Update position of item on map at current zoom level
		this.updateOverlayItemPosition(myLocationMarkerView, 0, 0, zoomLevel);

		// get current center of map view
		final GeoPoint geoPoint = mapView.getMapViewPosition().getCenter();

		// add item to overlay at current center geo point
		this.myLocationOverlay.addOverlayItem(myLocationMarkerView, geoPoint);

		// Listing the item lets adjustOverlayItems move it with the map.
		this.overlayItems.add(myLocationMarkerView);
	}

	/**
	 * Add markerView to markerOverlay
	 * 
	 * @param markerView
	 * @param showInfoWindow
	 */
	public void addMarkerView(MarkerView markerView, boolean showInfoWindow) {

		// Zoom level
		int zoomLevel = mapView.getMapViewPosition().getZoomLevel();

		// Processing marker visibility
		updateMarkerVisibility(markerView, zoomLevel);

		// Update position of item on map at current zoom level
		this.updateOverlayItemPosition(markerView, 0, 0, zoomLevel);

		// get current center of map view
		final GeoPoint geoPoint = mapView.getMapViewPosition().getCenter();

		// add item to overlay at current center geo point
		this.markerOverlay.addOverlayItem(markerView, geoPoint);

		this.overlayItems.add(markerView);

		// set event info window
		if (showInfoWindow && this.infoWindow != null) {
			// Only markers added while an info window is set get the click listener. Setting a
			// window later does not reach markers already added.
			markerView.setOnClickListener(showInfoWindowListener);
		}
	}

	/**
	 * Set instance of MapInfoWindow to MapView
	 * 
	 * @param mapInfoWindow
	 */
	public void setMapInfoWindow(MapInfoWindow mapInfoWindow) {

		// A null argument only removes the current window.
		if (this.infoWindow != null) {

			// remove old view
			this.infoContainer.removeView(infoWindow);

			// the selection belonged to the old window
			selectedMarkerView = null;

			// remove
			this.overlayItems.remove(infoWindow);
		}

		// set new info window
		infoWindow = mapInfoWindow;

		if (infoWindow != null) {

			// hide mapInfoWindow
			infoWindow.setVisibility(View.INVISIBLE);

			// add
			this.infoContainer.addView(infoWindow);

			// add overlayItems
			this.overlayItems.add(infoWindow);
		}
	}

	/**
	 * Hide map info window
	 */
	public void hideMapInfoWindow() {
		if (infoWindow != null && infoWindow.getVisibility() == View.VISIBLE) {
			infoWindow.startAnimation(infoWindowFlyOutAnimation);
			infoWindow.setVisibility(View.GONE);
			// Clearing the selection hands that marker back to zoom-based visibility and keeps
			// showOverlays from reopening the window.
			selectedMarkerView = null;
		}
	}

	/**
	 * Hide all overlays
	 */
	public void hideOverylays() {

		if (this.infoWindow != null) {
			// selectedMarkerView is kept, so showOverlays can bring the window back. The info
			// container itself stays visible.
			this.infoWindow.setVisibility(View.GONE);
		}

		this.myLocationOverlay.setVisibility(View.GONE);

		this.markerOverlay.setVisibility(View.GONE);
		
		this.lineContainer.setVisibility(View.GONE);
	}

	/**
	 * Show all overlays
	 */
	public void showOverlays() {

		// Zoom level
		int zoomLevel = mapView.getMapViewPosition().getZoomLevel();

		for (OverlayItem item : this.overlayItems) {
			if (item instanceof MarkerView) {
				// Processing marker visibility
				updateMarkerVisibility((MarkerView) item, zoomLevel);
			}
		}

		// show marker overlay
		this.markerOverlay.setVisibility(View.VISIBLE);

		// show my location overlay
		this.myLocationOverlay.setVisibility(View.VISIBLE);
		
		// show line container
		this.lineContainer.setVisibility(View.VISIBLE);

		if (this.selectedMarkerView != null) {
			this.infoWindow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Allow location updated when map redraw
	 * 
	 * @param pixelXDiff
	 * @param pixelYDiff
	 * @param zoomLevel
	 */
	public void adjustOverlayItems(float pixelXDiff, float pixelYDiff,
			int zoomLevel) {
		// Positions are recomputed from each origin point, so the diffs are absolute offsets, not
		// steps.
		for (OverlayItem item : overlayItems) {
			this.updateOverlayItemPosition(item, pixelXDiff, pixelYDiff,
					zoomLevel);
		}
		
		// redraw line
		if (this.pointOveryItems != null) {
			// Runs after the loop because the line points are in overlayItems and must be
			// repositioned first.
			this.lineContainer.drawLine(pointOveryItems, zoomLevel);
		}
	}

	private void updateMarkerVisibility(MarkerView markerView, int zoomLevel) {

		// do not change current info window
		if (this.selectedMarkerView != markerView) {

			// Processing marker visibility
			if (markerView.getMapMarker().getShowInZoomLevel() <= zoomLevel) {
				markerView.setVisibility(View.VISIBLE);
			} else {
				markerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update overlay item position
	 * 
	 * @param overlayItem
	 * @param pixelXDiff
	 * @param pixelYDiff
	 * @param zoomLevel
	 */
	public void updateOverlayItemPosition(OverlayItem overlayItem,
			float pixelXDiff, float pixelYDiff, double zoomLevel) {

		// scale origin point by 2^(zoomLevel - 1)
		int pixelX = (int) (((overlayItem.getOriginPoint().x) * Math.pow(2,
				zoomLevel - 1))
				- pixelXDiff - overlayItem.getOffsetX());

		int pixelY = (int) (((overlayItem.getOriginPoint().y) * Math.pow(2,
				zoomLevel - 1))
				- pixelYDiff - overlayItem.getOffsetY());

		// set pixel x,y for overlay item
		overlayItem.updatePosition(pixelX, pixelY);
	}

	/**
	 * Draw a line from p1 -> p2 .. -> pn
	 * 
	 * @param points
	 */
	public void drawLine(List<PointOveryItem> points) {
		
		//remove old points
		if(this.pointOveryItems != null) {
			// Stops the previous line's points from being repositioned.
			this.overlayItems.removeAll(pointOveryItems);
		}
		
		int zoomLevel = mapView.getMapViewPosition().getZoomLevel();
		final GeoPoint center = mapView.getMapViewPosition().getCenter();
		for (PointOveryItem item : points) {
			if (zoomLevel != 1) {
				updateOverlayItemPosition(item, 0, 0, zoomLevel);
			}
			int pixelX = (int) (item.getPixelX() - center.longitude);
			item.setPixelX(pixelX);

			int pixelY = (int) (item.getPixelY() - center.latitude);
			item.setPixelY(pixelY);
		}

		lineContainer.drawLine(points, zoomLevel);

		this.pointOveryItems = points;
		this.overlayItems.addAll(this.pointOveryItems);
	}

	private void centralizeInfoWindow(int infoWindowX, int infoWindowY) {
		boolean shouldPan = false;
		int moveX = 0, moveY = 0;

		int widthMap = mapView.getWidth();
		int widthInfoWindow = this.infoWindow.getWidth();

		// Left edge that would centre the window, e.g. map 480 and window 200 give 140.
		int offsetX = (widthMap - widthInfoWindow) / 2;
		if ((infoWindowX - offsetX) < 0) {
			// Window too far left, e.g. at x 100 with offsetX 140 the map pans right by 40.
			moveX = -(infoWindowX) + offsetX;
			shouldPan = true;

		} else if ((infoWindowX + widthInfoWindow) > widthMap) {

			moveX = widthMap - (infoWindowX + widthInfoWindow) - offsetX;
			shouldPan = true;
		}

		if (infoWindowY < 0) {
			// Pans down just enough to bring the window's top edge to 0.
			moveY = -(infoWindowY);
			shouldPan = true;

		}

		if (shouldPan) {
			mapView.panBy(moveX, moveY);
		}
	}
}
