package com.syledex.map.android.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.syledex.core.android.utils.AndroidUtils;
import com.syledex.map.android.maps.inputhandling.TouchEventHandler;
import com.syledex.map.android.maps.inputhandling.ZoomAnimator;
import com.syledex.map.android.maps.mapgenerator.FileSystemTileCache;
import com.syledex.map.android.maps.mapgenerator.InMemoryTileCache;
import com.syledex.map.android.maps.mapgenerator.JobQueue;
import com.syledex.map.android.maps.mapgenerator.MapGeneratorJob;
import com.syledex.map.android.maps.mapgenerator.MapRenderer;
import com.syledex.map.android.maps.mapgenerator.MapWorker;
import com.syledex.map.android.maps.mapgenerator.TileCache;
import com.syledex.map.android.maps.overlay.MapInfoWindow;
import com.syledex.map.android.maps.overlay.MarkerView;
import com.syledex.map.android.maps.overlay.OverlayController;
import com.syledex.map.android.maps.overlay.OverlayItem;
import com.syledex.map.android.maps.overlay.PointOveryItem;
import com.syledex.map.core.model.GeoPoint;
import com.syledex.map.core.model.MapDefinition;
import com.syledex.map.core.model.MapPosition;
import com.syledex.map.core.model.Tile;

import java.io.File;
import java.util.List;

/**
 * A MapView shows a map on the display of the device. It handles all user input
 * and touch gestures to move and zoom the map.
 */
@SuppressLint({ "HandlerLeak", "WrongCall" })
public class MapView extends RelativeLayout {

	/**
	 * Identifier for the Handle message send when the Zoom Animation is
	 * finished
	 */
	public final static int ANIMATOR_CALLBACK_ID = 100;

	private static final int DEFAULT_TILE_CACHE_SIZE_IN_MEMORY = 100;

	private static final int DEFAULT_TILE_CACHE_SIZE_FILE_SYSTEM = 100;

	private static File cacheDirectory;

	private FrameBuffer frameBuffer;
	private JobQueue jobQueue;
	private MapWorker mapWorker;
	private MapRenderer mapRenderer;
	private Projection projection;
	private TileCache inMemoryTileCache;
	private TileCache fileSystemTileCache;
	private MapViewPosition mapViewPosition;
	private MapZoomControls mapZoomControls;
	private ZoomAnimator zoomAnimator;

	private final OverlayController markerController;

	private DebugSettings debugSettings;

	private TouchEventHandler touchEventHandler;

	private Handler adjustOverlayItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATOR_CALLBACK_ID: {
				frameBuffer.clearEmtpyArea();
				adjustOverlayItems();
			}
				break;

			default:
				break;
			}
		}
	};

	// Delegates with a null attribute set, so both constructors share one initialisation path.
	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Must run before the file system cache is created, because that cache is built on the
		// shared cacheDirectory.
		initCacheDirectory();
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		this.debugSettings = new DebugSettings(false, false, false);

		// The frame buffer, caches, position, projection and job queue are created before the
		// worker threads start, because the threads receive this view and may call back into it.
		this.frameBuffer = new FrameBuffer(this);
		this.inMemoryTileCache = new InMemoryTileCache(
				DEFAULT_TILE_CACHE_SIZE_IN_MEMORY);
		this.fileSystemTileCache = new FileSystemTileCache(
				DEFAULT_TILE_CACHE_SIZE_FILE_SYSTEM, cacheDirectory);

		this.mapViewPosition = new MapViewPosition(this);
		this.mapZoomControls = new MapZoomControls(context, this);
		this.projection = new MapViewProjection(this);
		this.jobQueue = new JobQueue(this);

		this.zoomAnimator = new ZoomAnimator(this);
		this.zoomAnimator.start();

		this.mapWorker = new MapWorker(this);
		this.mapWorker.start();

		// The overlay controller fills the whole view and is added as a child, so markers are
		// drawn above the map that onDraw paints.
		this.markerController = new OverlayController(context, this);
		this.markerController.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(this.markerController);

		this.touchEventHandler = new TouchEventHandler(context, this);

		setClickable(true);
	}

	// cacheDirectory is static, so the first MapView created fixes it for every later instance,
	// whatever context they use.
	private void initCacheDirectory() {
		if (cacheDirectory == null) {
			cacheDirectory = new File(
					AndroidUtils.getExternalCacheDir(getContext()), "maps");
		}

	}

	/**
	 * Set the background color of the MapView.
	 * 
	 * @param color
	 *            the background color.
	 */
	public void setMapViewBackgroundColor(int color) {
		this.frameBuffer.setMapViewBackground(color);
	}

	/**
	 * Sets and load the MapRenderer, Load the map
	 * 
	 * @param mapRenderer
	 *            the map renderer to load on the mapView.
	 */
	public void loadMap(MapRenderer mapRenderer) {
		this.mapRenderer = mapRenderer;
		this.mapWorker.setMapRenderer(mapRenderer);

		// The zoom limits of the new renderer are set before the center and zoom are applied, so
		// the start zoom level is clamped against the new renderer's limits.
		this.mapZoomControls.setZoomLevelMax(mapRenderer
				.getMaxZoomLevel());
		this.mapZoomControls.setZoomLevelMin(mapRenderer
				.getMinZoomLevel());

		this.mapViewPosition.setCenter(mapRenderer.getStartPoint());
		this.mapViewPosition.setZoomLevel(mapRenderer.getStartZoomLevel());

		// Queued jobs and drawn tiles may belong to the previous renderer, so both are dropped
		// before the first redraw.
		clearAndRedrawMapView();
	}

	/**
	 * 
	 * @return the MapRenderer loaded of the mapView.
	 */
	public MapRenderer getMapRenderer() {
		return this.mapRenderer;
	}

	@Override
	protected synchronized void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// The old buffer is destroyed on every size change. It is rebuilt for any positive size,
		// so a renderer loaded later can draw into it.
		this.frameBuffer.destroy();
		if (width > 0 && height > 0) {
			this.frameBuffer.onSizeChanged();
			int zoomLevel = this.mapViewPosition.getZoomLevel();
			if (this.mapRenderer != null) {
				MapDefinition mapDefinition = this.mapRenderer
						.getMapDefinition(zoomLevel);
				if (mapDefinition != null) {
					// Centers the map in the view. The value is negative when the map is smaller
					// than the view.
					double cX = (mapDefinition.getHeight() - height) / 2;
					double cY = (mapDefinition.getWidth() - width) / 2;
					this.mapViewPosition.setCenter(new GeoPoint(cX, cY));
				}
				redraw();
			}
		}
	}

	/**
	 * 
	 * @return the FrameBuffer instance associated to the MapView.
	 */
	public FrameBuffer getFrameBuffer() {
		return this.frameBuffer;
	}

	/**
	 * 
	 * @return the MapViewPosition associated to the MapView.
	 */
	public MapViewPosition getMapViewPosition() {
		return this.mapViewPosition;
	}

	/**
	 * @return the geographic center of this MapView.
	 */
	public GeoPoint getCenter() {
		return this.mapViewPosition.getCenter();
	}

	/**
	 * @return the MapZoomControls of this MapView.
	 */
	public MapZoomControls getMapZoomControls() {
		return this.mapZoomControls;
	}

	/**
	 * 
	 * @return the MaxZoomLevel of this MapView.
	 */
	int getZoomLevelMax() {
		return this.mapZoomControls.getZoomLevelMax();
	}

	/**
	 * 
	 * @return the projection of this MapView.
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 
	 * @return the JobQueue of this MapView.
	 */
	public JobQueue getJobQueue() {
		return this.jobQueue;
	}

	/**
	 * 
	 * @return the in Memory TileCache of this MapView.
	 */
	public TileCache getInMemoryTileCache() {
		return this.inMemoryTileCache;
	}

	/**
	 * 
	 * @return the file system TileCache of this MapView.
	 */
	public TileCache getFileSystemTileCache() {
		return this.fileSystemTileCache;
	}

	/**
	 * 
	 * @return be true if the zoom animation is currently executing on this map
	 *         view.
	 */
	public boolean isZoomAnimatorRunning() {
		return zoomAnimator.isExecuting();
	}

	/**
	 * Adds a MarkerView to this MapView. It is clickable by default.
	 * 
	 * @param markerview
	 *            The marker view to be added.
	 */
	public void addMarkerView(MarkerView markerview) {
		this.markerController.addMarkerView(markerview, true);
	}

	public void addMarkerView(MarkerView markerview, boolean isClickable) {
		this.markerController.addMarkerView(markerview, isClickable);
	}

	public void setMyLocationMarkerView(OverlayItem item) {
		this.markerController.setMyLocationMarkerView(item);
	}

	/**
	 * @return Return the MarkerController of this MapView.
	 */
	public OverlayController getMarkerController() {
		return this.markerController;
	}

	/**
	 * Call when the zoom animation is finished;
	 */
	public void onZoomAnimationDone() {
		Message msg = new Message();
		msg.what = ANIMATOR_CALLBACK_ID;
		// The animator reports completion from its own thread. The message moves the overlay work
		// onto the thread that created the handler, which is the thread that constructed this
		// view.
		adjustOverlayItemHandler.sendMessage(msg);
	}

	private void adjustOverlayItems() {
		GeoPoint pt = this.mapViewPosition.getMapPosition().geoPoint;
		adjustOverlayItems((float) pt.longitude, (float) pt.latitude);
	}

	public void adjustOverlayItems(float longitude, float lalitude) {
		this.markerController.adjustOverlayItems(longitude, lalitude,
				this.mapViewPosition.getMapPosition().zoomLevel);
		showOverlays();
	}

	public void updateOverlayItemPosition(OverlayItem itemToUpdatePosition) {
		GeoPoint point = this.mapViewPosition.getCenter();
		// Center coordinates are truncated to whole pixels for the overlay controller.
		int viewCenterX = (int) (point.longitude);
		int viewCenterY = (int) (point.latitude);
		
		this.markerController.updateOverlayItemPosition(itemToUpdatePosition,
				viewCenterX, viewCenterY,
				this.mapViewPosition.getMapPosition().zoomLevel);
	}

	/**
	 * Set a new MapInfoWindow that will be shown when the user click on one of
	 * the MarkerView.
	 * 
	 * @param infoWindow
	 *            the MapInfoWindow to set for this MapView.
	 */
	public void setMapInfoWindow(MapInfoWindow infoWindow) {
		this.markerController.setMapInfoWindow(infoWindow);
	}

	public void hideMapInfoWindow() {
		this.markerController.hideMapInfoWindow();
	}

	/**
	 * Hides the overlays of this MapView and invalidates it.
	 */
	public void hideOverlays() {
		this.markerController.hideOverylays();
		invalidateOnUiThread();
	}

	public void showOverlays() {
		this.markerController.showOverlays();
	}

	/**
	 * Draw a line through the given points on this MapView.
	 * 
	 * @param points
	 *            the points of the line.
	 */
	public void drawLine(List<PointOveryItem> points) {
		this.markerController.drawLine(points);
	}

	/**
	 * Move the center of this MapView by the distances distanceX and
	 * distanceY.
	 * 
	 * @param distanceX
	 *            the horizontal distance.
	 * @param distanceY
	 *            the vertical distance.
	 */
	public void panBy(float distanceX, float distanceY) {
		MapPosition mapPosition = this.mapViewPosition.getMapPosition();
		GeoPoint geoPoint = mapPosition.geoPoint;

		double newLatitude = (geoPoint.longitude - distanceX);
		double newLongitude = (geoPoint.latitude - distanceY);
		this.mapViewPosition.setCenterAndRedraw(new GeoPoint(newLongitude,
				newLatitude));

		// Overlays follow the new center immediately, without waiting for the redraw.
		adjustOverlayItems((float) newLatitude, (float) newLongitude);
	}

	/**
	 * Render the MapView as necessary.
	 */
	public void redraw() {
		// With no size yet, no renderer loaded, or during a zoom animation, nothing is requested.
		// The animator's completion callback is what resumes overlay updates.
		if (getWidth() <= 0 || getHeight() <= 0 || this.mapRenderer == null
				|| isZoomAnimatorRunning()) {
			return;
		}

		MapPosition mapPosition = this.mapViewPosition.getMapPosition();
		GeoPoint geoPoint = mapPosition.geoPoint;
		// Center coordinates are pixel offsets here. Dividing by the 256 pixel tile size gives the
		// first tile index, e.g. 600 / 256 = tile 2.
		long tileLeft = (long) (geoPoint.longitude / 256.0);
		long tileBottom = (long) (geoPoint.latitude / 256.0);
		long tileRight = tileLeft + getWidth() / 256;
		// A partial tile at the edge needs one more column. For a width of 600: 600 / 256 = 2,
		// remainder 88, so tileRight = tileLeft + 3. The inclusive loop then covers 4 columns,
		// enough for the offset within the first tile.
		if (getWidth() % 256 > 0) {
			tileRight++;
		}
		long tileTop = tileBottom + getHeight() / 256;
		if (getHeight() % 256 > 0) {
			tileTop++;
		}

		for (long tileY = tileBottom; tileY <= tileTop; ++tileY) {
			for (long tileX = tileLeft; tileX <= tileRight; ++tileX) {
				Tile tile = new Tile(tileX, tileY, mapPosition.zoomLevel);
				MapGeneratorJob mapGeneratorJob = new MapGeneratorJob(
						this.mapRenderer.getMapId(), tile, null,
						this.debugSettings);
				// A key can be present with a null bitmap. In that case the tile is rendered again
				// instead of drawn.
				if (this.inMemoryTileCache.containsKey(mapGeneratorJob)) {
					Bitmap bitmap = this.inMemoryTileCache.get(mapGeneratorJob);
					if (bitmap == null) {
						this.jobQueue.addJob(mapGeneratorJob);
					} else {
						this.frameBuffer.drawBitmap(tile, bitmap);
					}
				} else if (this.fileSystemTileCache
						.containsKey(mapGeneratorJob)) {
					Bitmap bitmap = this.fileSystemTileCache.get(mapGeneratorJob);
					if (bitmap != null) {
						this.frameBuffer.drawBitmap(tile, bitmap);
						// A hit in the file system cache is promoted to memory so the next redraw
						// skips the disk.
						this.inMemoryTileCache.put(mapGeneratorJob, bitmap);
					} else {
						this.jobQueue.addJob(mapGeneratorJob);
					}
				} else {
					this.jobQueue.addJob(mapGeneratorJob);
				}
			}
		}

		this.jobQueue.requestSchedule();
		// notify() requires holding the worker's monitor; without it Java throws
		// IllegalMonitorStateException. This wakes the worker after the new jobs are scheduled.
		synchronized (this.mapWorker) {
			this.mapWorker.notify();
		}
		invalidateOnUiThread();
	}

	/**
	 * Shows or hides the built-in zoom controls.
	 * 
	 * @param showMapZoomControls
	 *            true to show the zoom controls.
	 */
	public void setBuiltInZoomControls(boolean showMapZoomControls) {
		this.mapZoomControls.setShowMapZoomControls(showMapZoomControls);
	}

	/**
	 * Calls the {@link #invalidate()} on the main UI thread.
	 */
	public void invalidateOnUiThread() {
		// invalidate() may only be called on the UI thread. Other threads, such as the worker and
		// animator, must use postInvalidate().
		if (com.syledex.map.android.AndroidUtils.currentThreadIsUiThread()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.mapZoomControls.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.mapZoomControls.measure(
				MeasureSpec.makeMeasureSpec(MeasureSpec
						.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(MeasureSpec
						.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

		// The measured size is never smaller than the zoom controls, which are measured AT_MOST
		// the size offered.
		int width = Math.max(MeasureSpec.getSize(widthMeasureSpec),
				this.mapZoomControls.getMeasuredWidth());
		int height = Math.max(MeasureSpec.getSize(heightMeasureSpec),
				this.mapZoomControls.getMeasuredHeight());

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.frameBuffer.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = TouchEventHandler.getAction(motionEvent);
		// The zoom controls see every action, even when the view is not clickable.
		this.mapZoomControls.onMapViewTouchEvent(action);
		// When not clickable the event is consumed without gesture handling; the touch handler
		// runs only for a clickable view.
		return !isClickable() || this.touchEventHandler.onTouchEvent(motionEvent);
	}

	private void clearAndRedrawMapView() {
		this.jobQueue.clear();
		this.frameBuffer.clear();
		redraw();
	}

	/**
	 * @return the ZoomAnimator of this MapView instance.
	 */
	public ZoomAnimator getZoomAnimator() {
		return this.zoomAnimator;
	}

	public void destroy() {
		this.markerController.removeAllViews();

		// stop the threads and wait for the map worker to finish before the
		// frame buffer and the caches are destroyed
		this.mapWorker.interrupt();
		this.zoomAnimator.interrupt();
		try {
			this.mapWorker.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers still see the interruption. The caches are
			// then destroyed even though the worker may not have finished.
			Thread.currentThread().interrupt();
		}

		this.frameBuffer.destroy();
		this.inMemoryTileCache.destroy();
		this.fileSystemTileCache.destroy();

	}

	public void onPause() {
		this.mapWorker.pause();
		this.zoomAnimator.pause();
	}

	public void onResume() {
		this.mapWorker.proceed();
		this.zoomAnimator.proceed();
	}
}
