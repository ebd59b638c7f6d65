/*
 * Serializable data holder for one floor: its own ID, the owning building's ID, name, dimensions,
 * type, a map address and two integer flags. All of them are read and written through getters and
 * setters without checks.
 */
package com.prirarix.webservice.gis.entity;

import java.io.Serializable;

/**
 * 楼层实体类 用于保存从楼层接口获取到的楼层信息 可返回多个楼层
 */
public class Floor  implements Serializable {
	//"FloorID": , "BuildingID": ,  "FloorName": "", "Height": , "Width": , "FloorType": "", "MapURL": ""
	private int FloorID;
	/**
	 * Matches a Building's BuildingID, though nothing here checks that the building actually lists
	 * this floor.
	 */
	private int BuildingID;
	private String FloorName;
	private float Height;
	private float Width;
	private String FloorType;
	private String MapURL;
	/**
	 * Neither constructor assigns this or isParkingFloor, so both start at zero until their
	 * setters run.
	 */
	private int routeCompleted;
	private int isParkingFloor;



	public Floor() {
		FloorID = 0;
		BuildingID = 0;
		FloorName = null;
		Height = 0;
		Width = 0;
		FloorType = null;
		MapURL = null;
	}
	
	/**
	 * Sets every field except the two integer flags.
	 */
	public Floor(int floorId, int buildingId, String floorName, float height,
			float width, String floorType, String mapURL) {
		super();
		FloorID = floorId;
		BuildingID = buildingId;
		FloorName = floorName;
		Height = height;
		Width = width;
		FloorType = floorType;
		MapURL = mapURL;
	}

	public int getFloorID() {
		return FloorID;
	}
	public void setFloorID(int floorID) {
		FloorID = floorID;
	}
	public int getBuildingID() {
		return BuildingID;
	}
	public void setBuildingID(int buildingID) {
		BuildingID = buildingID;
	}
	public String getFloorName() {
		return FloorName;
	}
	public void setFloorName(String floorName) {
		FloorName = floorName;
	}
	public float getHeight() {
		return Height;
	}
	public void setHeight(float height) {
		Height = height;
	}
	public float getWidth() {
		return Width;
	}
	public void setWidth(float width) {
		Width = width;
	}
	public String getFloorType() {
		return FloorType;
	}
	public void setFloorType(String floorType) {
		FloorType = floorType;
	}
	public String getMapURL() {
		return MapURL;
	}
	public void setMapURL(String mapURL) {
		MapURL = mapURL;
	}
	public int getRouteCompleted() {
		return routeCompleted;
	}
	public int getIsParkingFloor() {
		return isParkingFloor;
	}
	public void setRouteCompleted(int routeCompleted) {
		this.routeCompleted = routeCompleted;
	}
	public void setIsParkingFloor(int isParkingFloor) {
		this.isParkingFloor = isParkingFloor;
	}
}
