package com.prirarix.indoormap.algorithm;

/**
 * A 2-D point in metres.
 */
public class Point {
	private double x;
	private double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double Distance(Point p) {
		return Math.sqrt((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y));
	}

	/**
	 * A map fraction (0..1) scaled to metres on a map of areaLong x areaWide.
	 */
	public Point ToScale(double areaLong, double areaWide) {
		return new Point(x * areaLong, y * areaWide);
	}

	@Override
	public String toString() {
		return x + "," + y;
	}
}
