/*
 * Passes each size change of this layout to one optional SizeChangeListener after RelativeLayout
 * has handled it.
 */
package com.prirarix.indoor.indoormapsdk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the map view that reports its size changes.
 */
public class MapRelativeLayout extends RelativeLayout {

	private SizeChangeListener sizeChangeListener;

	public MapRelativeLayout(Context context) {
		super(context);
	}

	public MapRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
		this.sizeChangeListener = sizeChangeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, the change is only handled by RelativeLayout; setting a new
		// listener replaces the old one.
		if (sizeChangeListener != null) {
			sizeChangeListener.sizeChanged(w, h, oldw, oldh);
		}
	}
}
