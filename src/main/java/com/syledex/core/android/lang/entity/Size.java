package com.syledex.core.android.lang.entity;

/**
 * A width and a height.
 */
public class Size {

	public final int width;
	public final int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
