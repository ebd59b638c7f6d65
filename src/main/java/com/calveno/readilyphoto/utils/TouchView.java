/*
 * TouchView is an ImageView that reacts to touch by moving its own layout bounds. One finger drags
 * it, two fingers pinch it 4% per side per step, and a second tap within 500 ms enlarges it by 20%
 * per side. When the finger lifts, a view that has crossed a horizontal screen edge is snapped
 * back inside and slides there over 500 ms. setTouchView must supply the screen size first; with
 * screenW still 0, no view of positive width passes the snap check.
 */
package com.calveno.readilyphoto.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 自定义ImageView 实现 触摸放大缩小 移动 等功能
 */
public class TouchView extends ImageView {

	// 点击移动、放大缩小的状态
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2, BIGGER = 3, SMALLER = 4;

	// 是否让View处于平移模式
	static final boolean TRANS_MODE = false;

	// 动画效果集合
	private AnimationSet mAnimationSet;

	// 点击移动的模式
	private int mode = NONE;

	// 放大缩小比例
	private float scale = 0.04f;

	// 两次点击放大的时间
	private long mTime;

	// 触摸起点/当前点坐标
	private int start_x, start_y, stop_x, stop_y;

	// 放大缩小 前/后 长度
	private float beforeLenght, afterLenght;

	// 动画 x方向
	private TranslateAnimation trans;

	// 获得屏幕的高，宽，避免放大后移动时候出边界
	private int screenW, screenH;

	public TouchView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchView(Context context) {
		this(context, null);
	}

	public TouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Padding is cleared so the image fills the bounds that drag and zoom move around.
	 */
	public void setTouchView(Context context, int sW, int sH) {
		setPadding(0, 0, 0, 0);
		screenW = sW;
		screenH = sH;
	}

	/**
	 * spacing needs at least two pointers, because it reads index 1; it returns the straight-line
	 * distance between the first two.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// disY is never assigned anything but 0, so only horizontal overflow is corrected.
		int disX = 0, disY = 0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = DRAG;
				stop_x = (int) event.getRawX();
				stop_y = (int) event.getRawY();
				// start_x is the finger's offset inside the view, so the left edge after moving is
				// raw x minus start_x. For example, a finger 30 px in at raw x 130 puts the left
				// edge at 100.
				start_x = (int) event.getX();
				start_y = stop_y - this.getTop();
				// 多点触摸
				if (event.getPointerCount() == 2) {
					beforeLenght = spacing(event);
				}
				set_big();
				break;

			// 多点触摸
			case MotionEvent.ACTION_POINTER_DOWN:
				// Fingers closer than 10 px are not taken as a pinch, which keeps the distance
				// ratio away from near-zero values.
				if (spacing(event) > 10f) {
					mode = ZOOM;
					beforeLenght = spacing(event);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// 单次移动距离过大时不移动
					if (Math.abs(stop_x - start_x - this.getLeft()) < 88
							&& Math.abs(stop_y - start_y - this.getTop()) < 85) {
						this.setPosition(stop_x - start_x, stop_y - start_y,
								stop_x + this.getWidth() - start_x, stop_y - start_y + this.getHeight());
						stop_x = (int) event.getRawX();
						stop_y = (int) event.getRawY();
					}
				} else if (mode == ZOOM) { // 多点触摸缩放
					if (spacing(event) > 10f) {
						afterLenght = spacing(event);
						float gapLenght = afterLenght - beforeLenght;
						// beforeLenght is reset only after a step is applied, so small changes add
						// up until the distance differs by more than 5 px.
						if (gapLenght != 0 && Math.abs(gapLenght) > 5f) {
							if (gapLenght > 0) {
								this.setScale(scale, BIGGER);
							} else {
								this.setScale(scale, SMALLER);
							}
							beforeLenght = afterLenght;
						}
					}
				}
				break;

			/**
			 * 双指松开(或多指只剩一只手指)
			 */
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one of two fingers ends the gesture, so the remaining finger neither
				// drags nor zooms until a new ACTION_DOWN.
				mode = NONE;
				break;

			/**
			 * 单指松开(不管是否还有手指按在屏幕)
			 */
			case MotionEvent.ACTION_UP:
				// The snap only applies when the view is no wider than the screen; a zoomed-in
				// wider view may stay past either edge.
				if (this.getWidth() <= screenW) {
					if (this.getLeft() < 0) {
						disX = this.getLeft();
						this.layout(0, this.getTop(), this.getWidth() + 0, this.getBottom());
					} else if (this.getRight() > screenW) {
						// disX is how far the right edge overhangs. With screenW 1080, width 600
						// and left 520, the right edge is at 1120, disX is 40, and the view is
						// laid out at 480 to 1080.
						disX = this.getWidth() - screenW + this.getLeft();
						this.layout(screenW - this.getWidth(), this.getTop(), screenW,
								this.getBottom());
					}
				}
				// 横向超出边界后设置动画复原
				if(disX != 0 || disY != 0){
					// The animation starts offset by disX from the new position, so the view
					// appears at its old spot and slides into place.
					trans = new TranslateAnimation(disX, 0, disY, 0);
					trans.setDuration(500);
					this.startAnimation(trans);
				}
				mode = NONE;
				break;
		}
		// Returning true for every event keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * 图片缩放方法
	 */
	private void setScale(float temp, int flag) {
		// Each side moves by the truncated product of size and temp, so width 500 at 0.04 gains 20
		// px per side, giving 540. Below width 25, the step truncates to 0 and the size stops
		// changing.
		if (flag == BIGGER) {
			this.setFrame(this.getLeft() - (int) (this.getWidth() * temp),
					this.getTop() - (int) (this.getHeight() * temp),
					this.getRight() + (int) (this.getWidth() * temp),
					this.getBottom() + (int) (this.getHeight() * temp));
		} else if (flag == SMALLER) {
			this.setFrame(this.getLeft() + (int) (this.getWidth() * temp),
					this.getTop() + (int) (this.getHeight() * temp),
					this.getRight() - (int) (this.getWidth() * temp),
					this.getBottom() - (int) (this.getHeight() * temp));
		}
	}

	/**
	 * 图片移动方法
	 */
	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}

	/**
	 * 设置两次点击相差时间 放大
	 */
	private void set_big() {
		// mTime is updated only by taps that did not zoom, so every tap within 500 ms of that last
		// non-zooming tap enlarges the view.
		if (System.currentTimeMillis() - mTime > 500) {
			mTime = System.currentTimeMillis();
		} else {
			this.setScale(0.2f, BIGGER);
		}
	}

}
