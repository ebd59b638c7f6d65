package com.syledex.map.android.maps;

import android.graphics.Point;

import com.syledex.core.android.log.LogUtils;
import com.syledex.map.android.maps.inputhandling.ZoomAnimator;
import com.syledex.map.android.maps.mapgenerator.MapRenderer;
import com.syledex.map.core.model.GeoPoint;
import com.syledex.map.core.model.MapDefinition;
import com.syledex.map.core.model.MapPosition;

/**
 * A MapViewPosition interacts with a MapView. This class manages the center and
 * zoom level of a MapView. A MapViewPosition provides methods to change the
 * center and the zoom level of the MapView.
 * 
 */
public class MapViewPosition {

	private final MapView mapView;

	private double latitude;
	private double longitude;
	private int zoomLevel;

	MapViewPosition(MapView mapView) {
		this.mapView = mapView;
		this.latitude = 0;
		this.longitude = 0;
		this.zoomLevel = 0;
	}

	/**
	 * @return the geographical map center.
	 */
	public synchronized GeoPoint getCenter() {
		// Each call returns a new GeoPoint, so callers get a snapshot that later moves do not
		// change.
		return new GeoPoint(this.latitude, this.longitude);
	}

	/**
	 * @return the current position of the map.
	 */
	public synchronized MapPosition getMapPosition() {
		// The synchronized getCenter call is reentrant here, so center and zoom level come from
		// one consistent state.
		return new MapPosition(getCenter(), this.zoomLevel);
	}

	/**
	 * @return the current zoom level.
	 */
	public synchronized int getZoomLevel() {
		return this.zoomLevel;
	}

	/**
	 * Moves the center by the given amounts in longitude and latitude direction
	 * and redraws the map.
	 * 
	 * @param distanceX
	 *            the longitude difference by which the center should be moved.
	 * @param distanceY
	 *            the latitude difference by which the center should be moved.
	 */
	public void moveCenter(float distanceX, float distanceY) {
		synchronized (this) {
			double newLatitude = (this.latitude - distanceY);
			double newLongitude = (this.longitude - distanceX);
			// The new offset is clamped to the map bounds at the current zoom level before it is
			// stored.
			GeoPoint newCenterPoint = getCentralInBoundingBox(newLatitude, newLongitude, zoomLevel);
			setCenterInternal(newCenterPoint);
			
			if (!this.mapView.isZoomAnimatorRunning())
				this.mapView.adjustOverlayItems((float) this.longitude,(float) this.latitude);
		}

		// Redraw runs after leaving the lock, so tile lookup does not hold this position's
		// monitor.
		this.mapView.redraw();
	}

	/**
	 * Sets a new center position for the MapView without redrawing it.
	 * 
	 * @param geoPoint
	 *            the new center point of the map.
	 */
	public void setCenter(GeoPoint geoPoint) {
		setCenterInternal(geoPoint);
	}

	/**
	 * Sets a new center position for the MapView and redraws it.
	 * 
	 * @param geoPoint
	 *            the new center point of the map.
	 */
	public void setCenterAndRedraw(GeoPoint geoPoint) {
		setCenterInternal(geoPoint);

		this.mapView.redraw();
	}

	/**
	 * @param mapPosition
	 *            the new map position of the MapView.
	 */
	public void setMapPosition(MapPosition mapPosition) {
		synchronized (this) {
			setCenterInternal(mapPosition.geoPoint);

			setZoomLevelInternal(mapPosition.zoomLevel);
		}
		this.mapView.redraw();
	}

	/**
	 * Sets a new zoom level for the MapView.
	 * 
	 * @param zoomLevel
	 *            the new zoom level.
	 */
	public void setZoomLevel(int zoomLevel) {
		setZoomLevelInternal(zoomLevel);
		this.mapView.redraw();
	}

	public void zoom(int zoomLevelDiff, float scaleFactor) {
		float scale = setZoomLevelDiff(zoomLevelDiff);
		int pivotX = this.mapView.getWidth() / 2;
		int pivotY = this.mapView.getHeight() / 2;

		ZoomAnimator zoomAnimator = this.mapView.getZoomAnimator();
		zoomAnimator.startAnimation(scaleFactor, scale, pivotX, pivotY);
	}

	public void zoomIn() {
		zoom(1, 1.0f);
	}

	public void zoomOut() {
		zoom(-1, 1.0f);
	}

	private int limitZoomLevel(int zoomLevelUnlimited) {
		int zoomLevel = this.mapView.getMapZoomControls().getZoomLevelMin();
		int zoomLevelMax = this.mapView.getZoomLevelMax();
		// Clamps the level to the zoom controls' range, e.g. min 2 and max 6 turn a request for 8
		// into 6.
		return Math.max(Math.min(zoomLevelUnlimited, zoomLevelMax),
				zoomLevel);
	}

	private void setCenterInternal(GeoPoint geoPoint) {
		// The old position is read before the fields change, since the translation below needs
		// both the old and the new point.
		MapPosition mapPosOld = getMapPosition();

		synchronized (this) {
			this.latitude = geoPoint.latitude;
			this.longitude = geoPoint.longitude;
		}

		Projection projection = this.mapView.getProjection();
		// Both points are projected at the old zoom level. The frame buffer shifts already drawn
		// content by their pixel difference instead of clearing it.
		Point tilePosOld = projection.toPoint(mapPosOld.geoPoint, null,
				mapPosOld.zoomLevel);
		Point tilePosNew = projection.toPoint(getCenter(), null,
				mapPosOld.zoomLevel);
		FrameBuffer frameBuffer = this.mapView.getFrameBuffer();
		frameBuffer.matrixPostTranslate(tilePosOld.x - tilePosNew.x,
				tilePosOld.y - tilePosNew.y);
	}

	private synchronized float setZoomLevelDiff(int zoomLevelDiff) {
		// A change in zoom level is clamped like an absolute level, so zooming past a limit
		// returns scale 1.
		return setZoomLevelNew(this.zoomLevel + zoomLevelDiff);
	}

	private void setZoomLevelInternal(int zoomLevelNew) {
		float scale = setZoomLevelNew(zoomLevelNew);

		int pivotX = this.mapView.getWidth() / 2;
		int pivotY = this.mapView.getHeight() / 2;

		FrameBuffer frameBuffer = this.mapView.getFrameBuffer();
		// The scale is 2 raised to the level change, e.g. 3 to 5 gives 4. It is applied around the
		// view center; an unchanged level gives 1, which leaves the buffer as it is.
		frameBuffer.matrixPostScale(scale, scale, pivotX, pivotY);
	}

	private float setZoomLevelNew(int zoomLevelUnlimited) {
		synchronized (this) {
			int zoomLevelOld = this.zoomLevel;
			int zoomLevelNew = limitZoomLevel(zoomLevelUnlimited);
			if (zoomLevelNew == zoomLevelOld) {
				// Nothing is updated and no listener is told when the clamped level equals the
				// current one.
				return 1;
			}

			MapZoomControls mapZoomControls = this.mapView.getMapZoomControls();
			if (zoomLevelNew <= mapZoomControls.getZoomLevelMax()
					&& zoomLevelNew >= mapZoomControls.getZoomLevelMin()) {
				LogUtils.d("ZoomAnimator", "zoomLevelNew = " + zoomLevelNew + ", zoomLevelOld = " + zoomLevelOld);
				int zoomLevelDiff = zoomLevelNew - zoomLevelOld;
				GeoPoint pt = getMapPosition().geoPoint;
				// scale the view center to the new zoom level, then move back to the top left corner
				double latitude = pt.latitude + this.mapView.getHeight() / 2;
				double longitude = pt.longitude + this.mapView.getWidth() / 2;
				LogUtils.d("ZoomAnimator", "zoomIn = " + zoomLevelDiff);
				if (zoomLevelDiff < 0) {
					latitude = latitude
							/ Math.pow(2, Math.abs(zoomLevelDiff))
							- this.mapView.getHeight() / 2;
					longitude = longitude
							/ Math.pow(2, Math.abs(zoomLevelDiff))
							- this.mapView.getWidth() / 2;
				} else if (zoomLevelDiff > 0) {
					latitude = latitude
							* Math.pow(2, Math.abs(zoomLevelDiff))
							- this.mapView.getHeight() / 2;
					longitude = longitude
							* Math.pow(2, Math.abs(zoomLevelDiff))
							- this.mapView.getWidth() / 2;
				}

				GeoPoint newPt = getCentralInBoundingBox(latitude, longitude, zoomLevelNew);
				synchronized (this) {
					this.latitude = newPt.latitude;
					this.longitude = newPt.longitude;
				}
				// Every zoom change empties the whole in-memory tile cache.
				this.mapView.getInMemoryTileCache().destroy();
			}

			this.zoomLevel = zoomLevelNew;
			this.mapView.getMapZoomControls().onZoomLevelChange(
					zoomLevelNew);
			return (float) Math.pow(2, zoomLevelNew - zoomLevelOld);
		}
	}
	
	/**
	 * Requires a loaded renderer with a definition for zoomLevel. Each offset is clamped to 0 ..
	 * mapSize - viewSize, e.g. a map of 1000, a view of 400 and an offset of 700 gives 600. When
	 * the map is smaller than the view, the offset is set to a negative half of the difference so
	 * the map is centered, e.g. a map of 300 and a view of 400 give -50.
	 */
	private GeoPoint getCentralInBoundingBox(double latitude, double longitude, int zoomLevel) {
		MapRenderer mapRenderer = this.mapView.getMapRenderer();
		MapDefinition mapDefinition = mapRenderer.getMapDefinition(zoomLevel);
		double finalLongitude, finalLatitude;

		double mapHeight = mapDefinition.getHeight();
		if (mapHeight < this.mapView.getHeight()) {
			finalLongitude = (mapHeight - this.mapView.getHeight()) / 2;
		} else if (latitude > (mapHeight - this.mapView.getHeight())) {
			finalLongitude = mapHeight - this.mapView.getHeight();
		} else if (latitude < 0) {
			finalLongitude = 0;
		}
		else {
			finalLongitude = latitude;
		}
		
		double mapWidth = mapDefinition.getWidth();
		if (mapWidth < this.mapView.getWidth()) {
			finalLatitude = (mapWidth - this.mapView.getWidth()) / 2;
		} else if (longitude > (mapWidth - this.mapView.getWidth())) {
			finalLatitude = mapWidth - this.mapView.getWidth();
		} else if (longitude < 0) {
			finalLatitude = 0;
		}
		else {
			finalLatitude = longitude;
		}

		return new GeoPoint(finalLongitude, finalLatitude);
	}

}
