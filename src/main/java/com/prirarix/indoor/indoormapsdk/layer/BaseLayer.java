package com.prirarix.indoor.indoormapsdk.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVG;
import com.prirarix.indoor.indoormapsdk.common.Constants;
import com.prirarix.indoor.indoormapsdk.common.Draw_Priority;
import com.prirarix.indoor.indoormapsdk.common.qSort;
import com.prirarix.webservice.gis.entity.PointScale;

import java.util.ArrayList;

/**
 * The map view: draws the floor's SVG picture panned, zoomed and rotated, then its layers in
 * priority order, and hands clicks to the topmost clicked layer or else to the map listener.
 * Layers are placed in map coordinates; a layer that does not scale with the map keeps its size
 * on screen.
 */
public class BaseLayer extends View {

	private static final long LONG_CLICK_TIME = 600;

	private Picture basePicture;
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private EvenListner.OnMapClickListener mapClickListener;
	private Matrix matrix = new Matrix();
	private Matrix inverse = new Matrix();

	/** Map point shown at (midX, midY). */
	private float centerX, centerY;
	private float midX, midY;
	/** How far (map units) the middle may be panned beyond the map's edge. */
	private int padding;
	private float zoom = 1;
	private float rotate = 0;
	/** A touch that moves less than this (in map units) is a click, not a drag. */
	private float unstableRange = 10;

	private float downX, downY, lastX, lastY;
	private long downTime;
	private boolean moved;
	private float startDist, startAngle, startZoom, startRotate;

	public BaseLayer(Context context) {
		super(context);
	}

	public void changeBaseSvg(SVG svg) {
		basePicture = svg.getPicture();
		invalidate();
	}

	public float getMapWidth() {
		return basePicture == null ? 0 : basePicture.getWidth();
	}

	public float getMapHeight() {
		return basePicture == null ? 0 : basePicture.getHeight();
	}

	/**
	 * The map shows each layer added to it (its callers set no visibility of their own), and one
	 * user icon: a new user-icon layer takes the place of the one before.
	 */
	public void AddLayer(Layer layer) {
		layer.setVisiable(true);
		if (layer.getPriority() == Draw_Priority.USERICON) {
			for (int i = layers.size() - 1; i >= 0; i--) {
				if (layers.get(i).getPriority() == Draw_Priority.USERICON) {
					layers.remove(i);
				}
			}
		}
		layer.setOrder(layer.getPriority().ordinal());
		layers.add(layer);
		qSort.qSortArray(layers);
		invalidate();
	}

	public void removeLayer(Layer layer) {
		layers.remove(layer);
		invalidate();
	}

	public void setOnMapClickListener(EvenListner.OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setMidXYAndPadding(float midX, float midY, int padding) {
		this.midX = midX;
		this.midY = midY;
		this.padding = padding;
		invalidate();
	}

	/**
	 * Puts the middle back at the map area's vertical centre after the area's size changed (its
	 * listener calls this before this view is laid out, so the area's height is the one to use).
	 */
	public void ResetMidY() {
		midY = Constants.getBaseLayoutHeight() / 2f;
		invalidate();
	}

	public void setUnstableRange(float range) {
		this.unstableRange = range;
	}

	/** Shows the map point (fx, fy), given as fractions of the map, in the middle at this zoom. */
	public void setFocusRate(float fx, float fy, float zoom) {
		centerX = fx * getMapWidth();
		centerY = fy * getMapHeight();
		this.zoom = zoom;
		onScale(zoom);
		invalidate();
	}

	/** Shows the map point (x, y), in map units, in the middle. */
	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
		invalidate();
	}

	public float getZoomRate() {
		return zoom;
	}

	/** Multiplies the zoom by rate. */
	public void setZoom(float rate) {
		zoom *= rate;
		onScale(zoom);
		invalidate();
	}

	public void setRotate(float degree) {
		rotate = degree;
		onRotate(degree);
		invalidate();
	}

	protected void onRotate(float degree) {
	}

	protected void onScale(float scale) {
	}

	private Matrix getMapMatrix() {
		matrix.reset();
		matrix.postTranslate(-centerX, -centerY);
		matrix.postScale(zoom, zoom);
		matrix.postRotate(rotate);
		matrix.postTranslate(midX, midY);
		return matrix;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix m = getMapMatrix();
		canvas.save();
		canvas.concat(m);
		if (basePicture != null) {
			canvas.drawPicture(basePicture);
		}
		canvas.restore();
		for (int i = layers.size() - 1; i >= 0; i--) {
			Layer layer = layers.get(i);
			if (!layer.isVisiable()) {
				continue;
			}
			canvas.save();
			if (layer.isScaleWithMap()) {
				canvas.concat(m);
			} else {
				float[] p = screenPoint(layer);
				canvas.translate(p[0] - layer.getMid_x(), p[1] - layer.getMid_y());
			}
			canvas.concat(layer.getRotateMatrix());
			drawContent(canvas, layer);
			canvas.restore();
		}
	}

	private void drawContent(Canvas canvas, Layer layer) {
		if (layer.getLayerType() == com.prirarix.indoor.indoormapsdk.common.LayerType.BITMAP) {
			canvas.drawBitmap(layer.getBmpContent(), layer.getStart_x(), layer.getStart_y(), layer.getDrawAttr());
		} else if (layer.getLayerType() == com.prirarix.indoor.indoormapsdk.common.LayerType.VECTOR) {
			canvas.drawPicture(layer.getPicture(), layer.getOccupyZone());
		} else if (layer.getLayerType() == com.prirarix.indoor.indoormapsdk.common.LayerType.TEXT) {
			canvas.drawText(layer.getDrawString(), layer.getStart_x(), layer.getStart_y(), layer.getDrawAttr());
		}
	}

	private float[] screenPoint(Layer layer) {
		float[] p = { layer.getMid_x(), layer.getMid_y() };
		getMapMatrix().mapPoints(p);
		return p;
	}

	/** The layer's zone on screen. */
	private RectF screenZone(Layer layer) {
		RectF r = new RectF(layer.getOccupyZone());
		if (layer.isScaleWithMap()) {
			getMapMatrix().mapRect(r);
		} else {
			float[] p = screenPoint(layer);
			r.offset(p[0] - layer.getMid_x(), p[1] - layer.getMid_y());
		}
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			downTime = event.getEventTime();
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDist = distance(event);
				startAngle = angle(event);
				startZoom = zoom;
				startRotate = rotate;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				if (startDist > 0) {
					zoom = startZoom * distance(event) / startDist;
					onScale(zoom);
				}
				setRotate(startRotate + angle(event) - startAngle);
			} else {
				if (Math.hypot(event.getX() - downX, event.getY() - downY) > unstableRange * zoom) {
					moved = true;
				}
				if (moved) {
					float[] d = { event.getX() - lastX, event.getY() - lastY };
					getMapMatrix().invert(inverse);
					inverse.mapVectors(d);
					// the middle stays on the map, give or take the padding
					centerX = Math.max(-padding, Math.min(getMapWidth() + padding, centerX - d[0]));
					centerY = Math.max(-padding, Math.min(getMapHeight() + padding, centerY - d[1]));
					invalidate();
				}
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() == 2) {
				int keep = 1 - event.getActionIndex();
				lastX = event.getX(keep);
				lastY = event.getY(keep);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				click(event.getX(), event.getY(), event.getEventTime() - downTime >= LONG_CLICK_TIME);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** The topmost visible layer with a listener that takes the click gets it, else the map. */
	private void click(float x, float y, boolean longClick) {
		if (!longClick) {
			for (Layer layer : layers) {
				if (layer.isVisiable() && layer.getClickListener() != null && screenZone(layer).contains(x, y)
						&& layer.getClickListener().onClick(layer)) {
					return;
				}
			}
		}
		if (mapClickListener != null && getMapWidth() > 0) {
			float[] p = { x, y };
			getMapMatrix().invert(inverse);
			inverse.mapPoints(p);
			PointScale ps = new PointScale(p[0] / getMapWidth(), p[1] / getMapHeight());
			if (longClick) {
				mapClickListener.onMapLongClick(ps);
			} else {
				mapClickListener.onMapClick(ps);
			}
		}
	}

	private static float distance(MotionEvent e) {
		return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}

	private static float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}
}
