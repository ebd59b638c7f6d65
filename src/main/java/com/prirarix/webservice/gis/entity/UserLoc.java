/*
 * Serializable position record of one user: floor id, x and y, MAC, time text and IP; the floor
 * and coordinates can be read back, while the rest are only set.
 */
package com.prirarix.webservice.gis.entity;

import java.io.Serializable;

/**
 * A user's position: floor, x and y (fractions of the map), MAC, time and IP.
 */
public class UserLoc implements Serializable {

	/**
	 * Keeps the serialized class id fixed rather than computed from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	private int floorId;
	private float x;
	private float y;
	private String mac;
	private String date;
	private String ip;

	public int getFloorId() {
		return floorId;
	}

	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
