package com.syledex.map.core.model;

/**
 * A point of a plane, in map fractions or pixels.
 */
public class Point {

	public final double x;
	public final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
