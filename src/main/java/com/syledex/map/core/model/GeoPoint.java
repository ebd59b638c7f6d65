package com.syledex.map.core.model;

/**
 * A position on a tile map. Here latitude and longitude hold the pixel offsets of the map image
 * (latitude downwards, longitude rightwards).
 */
public class GeoPoint {

	public final double latitude;
	public final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
