/*
 * Holds a point as scale factors, which getRealX and getRealY multiply by the area width and
 * length. It also carries floor, time and route-step data: distance to the next point, a direction
 * string and a passed POI.
 */
package com.prirarix.webservice.gis.entity;

import java.io.Serializable;

public class PointScale implements Serializable {

	private static final long serialVersionUID = 1L;
	private float AreaX;
	private float AreaY;
	public float scaleX;
	public float scaleY;
    public int floor;
	public int floorID;
	public long time;
	public int dist2nextPoint;
	public String direction;
	public POI passbyPOI ;
    public void setFloorID(int floorID) {
		this.floorID = floorID;
	}
    public void setdist2nextPoint(int value) {
		this.dist2nextPoint = value;
	}
    public void setDirection(String value) {
		this.direction = value;
	}
    public void setpassbyPOI(POI pois) {
		this.passbyPOI = pois;
	}

	/**
	 * Leaves direction and passbyPOI null, unlike the other two constructors, which set an empty
	 * direction and a new POI.
	 */
	public PointScale(float x, float y, float areawide, float arealong) {
		scaleX = x;
		scaleY = y;
		AreaX = areawide;
		AreaY = arealong;
	}
	/**
	 * AreaX and AreaY stay zero here, so getRealX and getRealY return zero until setAreaX and
	 * setAreaY run.
	 */
	public PointScale(float x, float y) {
		scaleX = x;
		scaleY = y;
		dist2nextPoint = 0;
		direction = "";
		passbyPOI = new POI();
	}

    public PointScale(){
        scaleX = 0;
        scaleY = 0;
        time = 0;
        AreaX = 0;
        AreaY = 0;
        dist2nextPoint = 0;
        direction = "";
        passbyPOI = new POI();
    }
        
	/**
	 * For example, scaleX 0.5 with AreaX 40 gives 20.
	 */
	public float getRealX(){
		return scaleX*AreaX;
	}
	public float getRealY(){
		return scaleY*AreaY;
	}
	public void setAreaX(float x){
		AreaX = x;
	}
	public void setAreaY(float y){
		AreaY = y;
	}
    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
    public float getScaleX() {
		return scaleX;
	}
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	public float getScaleY() {
		return scaleY;
	}
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
