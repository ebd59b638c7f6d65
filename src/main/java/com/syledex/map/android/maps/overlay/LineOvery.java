package com.syledex.map.android.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Full-size view that strokes a polyline through the pixel positions of its points. It draws
 * nothing until drawLine has been given at least two points.
 */
public class LineOvery extends View {

	private int zoomLevel;
	private List<PointOveryItem> points;
	private Paint paintStroke;

	public LineOvery(Context context) {
		super(context);
		// Keeps onDraw from running while points is still null.
		setWillNotDraw(true);
	}

	/**
	 * Draws a polyline through the given points; needs at least two points, and fewer clear it
	 * 
	 * @param points
	 * @param zoomLevel
	 */
	public void drawLine(List<PointOveryItem> points, int zoomLevel) {
		if (points != null && points.size() >= 2) {
			this.points = points;
			this.zoomLevel = zoomLevel;
			setWillNotDraw(false);
			invalidate();
		} else {
			// A shorter list clears the line drawn before.
			setWillNotDraw(true);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The paint is built once on first draw and reused; only its width changes.
		if (paintStroke == null) {
			paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintStroke.setStyle(Paint.Style.STROKE);
			paintStroke.setColor(Color.rgb(34,162, 228));
			paintStroke.setStrokeCap(Paint.Cap.ROUND);
			paintStroke.setStrokeJoin(Paint.Join.ROUND);
		}
		// Width grows with zoom, e.g. zoom 5 gives a 15 px stroke.
		paintStroke.setStrokeWidth(zoomLevel * 3);

		PointOveryItem p1 = points.get(0);
		PointOveryItem p2 = null;

		for (int i = 1; i < points.size(); i++) {
			p2 = points.get(i);
			// draw line from point 1 => point 2
			canvas.drawLine(p1.getPixelX(), p1.getPixelY(), p2.getPixelX(),
					p2.getPixelY(), paintStroke);
			// Each segment starts where the previous one ended.
			p1 = p2;
		}

		super.onDraw(canvas);
	}
}
