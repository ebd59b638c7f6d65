package com.prirarix.webservice.gis.entity;

/**
 * One recorded position of a user: floor, x and y.
 */
public class LocationInfo {

	private int floorId;
	private float locX;
	private float locY;

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public void setLocX(float locX) {
		this.locX = locX;
	}

	public void setLocY(float locY) {
		this.locY = locY;
	}

}
