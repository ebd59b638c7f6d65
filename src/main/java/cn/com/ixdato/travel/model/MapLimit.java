/*
 * Serializable pair of int width and height, both zero until set, used as one entry of a floor
 * map's size list.
 */
package cn.com.ixdato.travel.model;

import java.io.Serializable;

/**
 * 地图某一缩放级别的尺寸
 */
public class MapLimit implements Serializable {

	private static final long serialVersionUID = 1L;

	private int width;

	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
