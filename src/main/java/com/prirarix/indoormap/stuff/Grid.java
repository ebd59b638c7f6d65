/*
 * Holds one position with x, y and z as floats, an optional id, a match distance Eudis and three
 * untyped lists; the constructors chain to the x, y, z one. equals and hashCode use only x, y and
 * z, so grids that differ just in id, Eudis or lists count as equal.
 */
package com.prirarix.indoormap.stuff;

import java.util.ArrayList;

/**
 * A grid cell or position in metres, with its match distance (Eudis) and debug lists.
 * Equality is on x, y and z.
 */
public class Grid {
	public int id;
	public float x;
	public float y;
	public float z;
	public double Eudis;
	public ArrayList mNormInputList;
	public ArrayList mRSSIList;
	public ArrayList mNormDBList;

	public Grid() {
	}

	public Grid(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Grid(int id, float x, float y, float z) {
		this(x, y, z);
		this.id = id;
	}

	/**
	 * The double coordinates are narrowed to float here.
	 */
	public Grid(double x, double y, double z, double eudis) {
		this((float) x, (float) y, (float) z);
		this.Eudis = eudis;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void setEudis(double eudis) {
		Eudis = eudis;
	}

	public void setNormInputList(ArrayList list) {
		mNormInputList = list;
	}

	public void setRSSIList(ArrayList list) {
		mRSSIList = list;
	}

	public void setNormRSSIList(ArrayList list) {
		mNormDBList = list;
	}

	public boolean isInfinite() {
		return Float.isInfinite(x) || Float.isInfinite(y);
	}

	public boolean isNaN() {
		return Float.isNaN(x) || Float.isNaN(y);
	}

	@Override
	public int hashCode() {
		// Built from the same float bits that Float.compare relies on in equals, so equal grids
		// always hash alike.
		return (Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Grid))
			return false;
		Grid g = (Grid) o;
		// Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return Float.compare(x, g.x) == 0 && Float.compare(y, g.y) == 0 && Float.compare(z, g.z) == 0;
	}

	@Override
	public String toString() {
		return "Grid [x=" + x + ", y=" + y + ", z=" + z + ", Eudis=" + Eudis + "]";
	}
}
