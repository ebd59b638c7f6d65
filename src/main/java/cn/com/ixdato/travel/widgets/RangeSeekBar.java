package cn.com.ixdato.travel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a range between an absolute minimum and maximum. The change
 * listener hears the range when a thumb is let go; the move listener hears the thumbs' pixel
 * positions and values while they move.
 */
public class RangeSeekBar<T extends Number> extends View {

	/** Pixel position of a thumb at the minimum, set when the bar is laid out. */
	public static float MIN_POS;
	/** Pixel position of a thumb at the maximum, set when the bar is laid out. */
	public static float MAX_POS;
	/** This bar's own end positions, set when it is laid out. */
	private float minPos;
	private float maxPos;

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	public interface OnRangeSeekBarMoveListener {
		void onSeekbarMove(float minPos, int minValue, float maxPos, int maxValue);
	}

	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	/** The thumbs, as fractions of the range. */
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private boolean movingMin;
	private OnRangeSeekBarChangeListener<T> changeListener;
	private OnRangeSeekBarMoveListener moveListener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.changeListener = listener;
	}

	public void setSeekbarMoveListener(OnRangeSeekBarMoveListener listener) {
		this.moveListener = listener;
	}

	/** Puts the thumbs back at the minimum and the maximum. */
	public void resetSeekBar() {
		normalizedMin = 0d;
		normalizedMax = 1d;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (thumbRadius * 2 + 2));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		minPos = thumbRadius;
		maxPos = w - thumbRadius;
		MIN_POS = minPos;
		MAX_POS = maxPos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(thumbRadius / 3);
		canvas.drawLine(minPos, y, maxPos, y, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xdd));
		canvas.drawLine(toScreen(normalizedMin), y, toScreen(normalizedMax), y, paint);
		canvas.drawCircle(toScreen(normalizedMin), y, thumbRadius, paint);
		canvas.drawCircle(toScreen(normalizedMax), y, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double normalized = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			movingMin = Math.abs(normalized - normalizedMin) <= Math.abs(normalized - normalizedMax);
			getParent().requestDisallowInterceptTouchEvent(true);
			// fall through: the thumb jumps to the touch
		case MotionEvent.ACTION_MOVE:
			if (movingMin) {
				normalizedMin = Math.min(normalized, normalizedMax);
			} else {
				normalizedMax = Math.max(normalized, normalizedMin);
			}
			invalidate();
			if (moveListener != null) {
				moveListener.onSeekbarMove(toScreen(normalizedMin), toValue(normalizedMin).intValue(),
						toScreen(normalizedMax), toValue(normalizedMax).intValue());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (changeListener != null) {
				changeListener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
			}
			return true;
		default:
			return true;
		}
	}

	private float toScreen(double normalized) {
		return (float) (minPos + normalized * (maxPos - minPos));
	}

	private double toNormalized(float x) {
		if (maxPos <= minPos) {
			return 0d;
		}
		return Math.min(1d, Math.max(0d, (x - minPos) / (maxPos - minPos)));
	}

	/** The value at a thumb position, rounded for whole-number types. */
	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		double min = absoluteMinValue.doubleValue();
		double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
		if (absoluteMinValue instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(value));
		} else if (absoluteMinValue instanceof Long) {
			return (T) Long.valueOf(Math.round(value));
		} else if (absoluteMinValue instanceof Float) {
			return (T) Float.valueOf((float) value);
		}
		return (T) Double.valueOf(value);
	}
}
