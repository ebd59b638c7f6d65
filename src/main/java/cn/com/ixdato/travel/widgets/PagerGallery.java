/*
 * Gallery that moves one item per fling and reports each fling's direction to a listener. It also
 * asks for a refresh when flung past the first or last item. A flag set on that request and
 * cleared only by onRefreshComplete suppresses repeat requests while one is pending. Optionally,
 * unselected children are drawn shrunk around their centre.
 */
package cn.com.ixdato.travel.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.syledex.core.android.log.LogUtils;

public class PagerGallery extends Gallery {

	private boolean scaleUnselected;
	private float minScale = 0.93f;
	private OnRefreshListener listener;
	/**
	 * True from a refresh request until onRefreshComplete; while true, no further refresh
	 * callbacks fire at either end.
	 */
	private boolean refresh;

	public PagerGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PagerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerGallery(Context context) {
		super(context);
	}

	/**
	 * True when the finger ended to the right of where it started, which moves the gallery back
	 * toward position 0.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	public void setScaleUnselected(boolean scaleUnselected) {
		this.scaleUnselected = scaleUnselected;
	}

	public void minZoomOfUnslected(float minScale) {
		this.minScale = minScale;
	}

	/**
	 * Velocity is ignored: the fling becomes a single D-pad key press, so the gallery steps
	 * exactly one item, and returning true marks the fling as consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			onPullLeftEvent();
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			onPullRightEvent();
		}
		onKeyDown(keyCode, null);
		return true;
	}

	private void onPullLeftEvent() {
		if(null != listener){
			listener.onPullLeftEvent(getSelectedItemPosition());
		}
		if (getSelectedItemPosition() == 0) {
			LogUtils.d("PagerGallery", "header refresh");
			if (null != listener && !refresh) {
				refresh = true;
				listener.onPullLeftToRefresh();
			}
		}
	}

	private void onPullRightEvent() {
		if(null != listener ){
			listener.onPullRightEvent(getSelectedItemPosition());
		}
		if (getSelectedItemPosition() == (getCount() - 1)) {
			LogUtils.d("PagerGallery", "bottom refresh");
			if (null != listener && !refresh) {
				refresh = true;
				listener.onPullRightToRefresh();
			}
		}
	}

	public void onRefreshComplete(){
		this.refresh = false;
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		boolean selected = (child == getSelectedView());
		super.getChildStaticTransformation(child, t);

		if (scaleUnselected && !selected) {
			Matrix matrix = t.getMatrix();
			// Worked example with minScale 0.93 and a 200x100 child: the destination is 186x93,
			// inset to (7, 3.5, 193, 96.5), so the child shrinks about its centre.
			RectF src = new RectF(0, 0, child.getWidth(), child.getHeight());
			float dstWidth = src.width() * minScale;
			float dstHeight = src.height() * minScale;
			RectF dst = new RectF((src.width() - dstWidth) / 2, (src.height()
					- dstHeight) / 2, (src.width() + dstWidth) / 2, (src.height() + dstHeight) / 2);
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}

		// Returning true tells the parent to apply t while drawing this child, including the
		// selected one.
		return true;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}
	
	public interface OnRefreshListener {
		public void onPullLeftEvent(int position);
		public void onPullLeftToRefresh();
		
		public void onPullRightEvent(int position);
		public void onPullRightToRefresh();
	}
	
}
