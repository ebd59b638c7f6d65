package com.prirarix.indoor.indoormapsdk.custom;

/**
 * Told when the map's container changes size.
 */
public interface SizeChangeListener {
	void sizeChanged(int neww, int newh, int oldw, int oldh);
}
