package cn.com.ixdato.travel_second_phase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lucky-draw wheel: one sector per prize with its name. luckyStart(index) sets it spinning
 * towards a prize; luckyEnd() slows it down so that prize stops under the pointer at the top.
 */
public class LuckyPanView extends View {

	private static final float SPEED = 20f;
	private int count;
	private String[] names = new String[0];
	private float startAngle = 0;
	private float speed;
	private float deceleration;
	private float target;
	private boolean start, shouldEnd;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public LuckyPanView(Context context) {
		super(context);
	}

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initView(int count, String[] names) {
		this.count = count;
		this.names = names;
		invalidate();
	}

	public boolean isStart() {
		return start;
	}

	public boolean isShouldEnd() {
		return shouldEnd;
	}

	/** Starts spinning; the wheel will stop on prize index. */
	public void luckyStart(int index) {
		if (count == 0) {
			return;
		}
		float sweep = 360f / count;
		// Canvas angles run clockwise from three o'clock; the pointer is at 270.
		target = ((270 - (index + 0.5f) * sweep) % 360 + 360) % 360;
		speed = SPEED;
		start = true;
		shouldEnd = false;
		post(spin);
	}

	/** Slows the wheel down over two more turns plus the way to the prize. */
	public void luckyEnd() {
		float distance = ((target - startAngle) % 360 + 360) % 360 + 720;
		deceleration = speed * speed / (2 * distance);
		shouldEnd = true;
	}

	private final Runnable spin = new Runnable() {
		@Override
		public void run() {
			if (shouldEnd) {
				speed -= deceleration;
				if (speed <= 0) {
					startAngle = target;
					start = false;
					shouldEnd = false;
					invalidate();
					return;
				}
			}
			startAngle = (startAngle + speed) % 360;
			invalidate();
			postDelayed(this, 16);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		if (count == 0 || size == 0) {
			return;
		}
		float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
		rect.set(left, top, left + size, top + size);
		float sweep = 360f / count;
		paint.setTextSize(size / 16f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			float angle = startAngle + i * sweep;
			paint.setColor(i % 2 == 0 ? Color.rgb(0xFF, 0xC3, 0x00) : Color.rgb(0xFF, 0xF4, 0xD6));
			canvas.drawArc(rect, angle, sweep, true, paint);
			double middle = Math.toRadians(angle + sweep / 2);
			paint.setColor(Color.BLACK);
			canvas.drawText(i < names.length ? names[i] : "",
					(float) (rect.centerX() + size / 3f * Math.cos(middle)),
					(float) (rect.centerY() + size / 3f * Math.sin(middle)), paint);
		}
	}
}
