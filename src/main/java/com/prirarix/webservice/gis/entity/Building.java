/*
 * Serializable data holder for one building: identifiers, region and city text, position, floor
 * count, direction, an outdoor flag and a list of Floor objects, all exposed through getters and
 * setters with no checks. Neither constructor sets the region fields, so they keep Java's defaults
 * of zero and null until their setters run.
 */
package com.prirarix.webservice.gis.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 建筑物实体类 用于储存从建筑物接口获取到的建筑物信息 可返回多个建筑物 一对多：多个楼层
 */
public class Building  implements Serializable {
//	"BuildingID": , "City": "", "CitySpelling": "", "AreaCode": , 
//	"BuildingName": "", "BuildingSpelling": "", 
//	"Latitude": , "Longitude": , "FloorNum": ,"Direction": ,  "FloorList": [{}, {}, ...]

	private int RegionID;
	private String RegionName;
	private String RegionSpelling;
	private int BuildingID;
	private String City;
	private String CitySpelling;
	private int AreaCode;
	private String BuildingName;
	private String BuildingSpelling;
	private float Latitude;
	private float Longitude;
	/**
	 * Kept separately from FloorList, and nothing here makes it equal to FloorList's size.
	 */
	private int FloorNum;
	private float Direction;
	/**
	 * The default constructor gives an empty list, while the full constructor and setFloorList
	 * store whatever reference they receive, which may be null.
	 */
	private ArrayList<Floor> FloorList;
	/**
	 * Integer flag that both constructors set to zero.
	 */
	private int isOutdoor;

	public Building(){
		BuildingID = 0;
		City = null;
		CitySpelling = null;
		AreaCode = 0;
		BuildingName = null;
		BuildingSpelling = null;
		Latitude = 0;
		Longitude = 0;
		FloorNum = 0;
		Direction = 0;
		FloorList = new ArrayList<Floor>();
		isOutdoor = 0;
	}
	/**
	 * Stores floorlist by reference, so later changes to that list show through getFloorList.
	 */
	public Building(int buildingId, String city, String citySpelling,
			int areaCode, String buildingName, String buildingSpelling,
			float latitude, float longitude, int floorNum, float direction,
			ArrayList<Floor> floorlist) {
		super();
		BuildingID = buildingId;
		City = city;
		CitySpelling = citySpelling;
		AreaCode = areaCode;
		BuildingName = buildingName;
		BuildingSpelling = buildingSpelling;
		Latitude = latitude;
		Longitude = longitude;
		FloorNum = floorNum;
		Direction = direction;
		FloorList = floorlist;
		isOutdoor = 0;
	}
	
	public int getIsOutdoor() {
		return isOutdoor;
	}	
	public void setIsOutdoor(int isOutdoor) {
		this.isOutdoor = isOutdoor;
	}
	public int getBuildingID() {
		return BuildingID;
	}
	public void setBuildingID(int buildingID) {
		BuildingID = buildingID;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCitySpelling() {
		return CitySpelling;
	}
	public void setCitySpelling(String citySpelling) {
		CitySpelling = citySpelling;
	}
	public int getAreaCode() {
		return AreaCode;
	}
	public void setAreaCode(int areaCode) {
		AreaCode = areaCode;
	}
	
	public int getRegionID() {
		return RegionID;
	}
	public void setRegionID(int regionID) {
		RegionID = regionID;
	}
	public String getRegionName() {
		return RegionName;
	}
	public void setRegionName(String regionName) {
		RegionName = regionName;
	}
	public String getRegionSpelling() {
		return RegionSpelling;
	}
	public void setRegionSpelling(String regionSpelling) {
		RegionSpelling = regionSpelling;
	}
	public String getBuildingName() {
		return BuildingName;
	}
	public void setBuildingName(String buildingName) {
		BuildingName = buildingName;
	}
	public String getBuildingSpelling() {
		return BuildingSpelling;
	}
	public void setBuildingSpelling(String buildingSpelling) {
		BuildingSpelling = buildingSpelling;
	}
	public float getLatitude() {
		return Latitude;
	}
	public void setLatitude(float latitude) {
		Latitude = latitude;
	}
	public float getLongitude() {
		return Longitude;
	}
	public void setLongitude(float longitude) {
		Longitude = longitude;
	}
	public int getFloorNum() {
		return FloorNum;
	}
	public void setFloorNum(int floorNum) {
		FloorNum = floorNum;
	}	
	public float getDirection() {
		return Direction;
	}
	public void setDirection(float direction) {
		Direction = direction;
	}
	/**
	 * Returns the stored list itself, so adding or removing floors through it changes this
	 * building.
	 */
	public ArrayList<Floor> getFloorList() {
		return FloorList;
	}
	public void setFloorList(ArrayList<Floor> floorlist) {
		FloorList = floorlist;
	}
}
