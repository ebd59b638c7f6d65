/*
 * Holds one floor map's description: mall names, the map name, floor type and number, size,
 * direction, floor count, an SSID array and a list of filtered-out BSSIDs, each read and replaced
 * through plain getters and setters. Two instances are equal when their mapName and
 * shoppingMallName match, with null matching null. hashCode mixes the same two fields, so the pair
 * can key hash collections. getBuildingName derives a building key from the map name.
 */
package com.prirarix.indoormap.building;

import com.prirarix.indoormap.algorithm.BSSID;

import java.util.ArrayList;

public class MapInfo {
	public String shoppingMallName;
	public String shoppingMallSpelling;
	public String mapName;// 需要带后缀
	public String floorType;// 地上地下
	public float height;
	public float width;
	public int floorNum;// 楼层序号
	public float mapDir;
	public int floorTotleNum;
	/**
	 * Stored as given and not copied, so later changes to the caller's array show here, and
	 * getSSIDs hands out that same array.
	 */
	private String[] SSIDs;
	private ArrayList<BSSID> noExistBssidList;// 被过滤的bssid列表

	public MapInfo(String shoppingMallName, String shoppingMallSpelling, String mapName, float height, float width,
			int floorNum, float mapDir, int floorTotleNum, String floorType, String[] SSIDs) {
		super();
		this.shoppingMallName = shoppingMallName;
		this.shoppingMallSpelling = shoppingMallSpelling;
		this.mapName = mapName;
		this.height = height;
		this.width = width;
		this.floorNum = floorNum;
		this.mapDir = mapDir;
		this.floorTotleNum = floorTotleNum;
		this.floorType = floorType;
		this.SSIDs = SSIDs;
		// Starts empty rather than null, so callers can add to getNoExistBssidList at once; the
		// setter can still replace it with any list or null.
		this.noExistBssidList = new ArrayList<BSSID>();
	}

	public String getShoppingMallName() {
		return shoppingMallName;
	}

	public String getMapName() {
		return mapName;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public float getMapDir() {
		return mapDir;
	}

	public int getFloorTotleNum() {
		return floorTotleNum;
	}

	public void setShoppingMallName(String shoppingMallName) {
		this.shoppingMallName = shoppingMallName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public void setMapDir(float mapDir) {
		this.mapDir = mapDir;
	}

	public void setFloorTotleNum(int floorTotleNum) {
		this.floorTotleNum = floorTotleNum;
	}

	public String[] getSSIDs() {
		return SSIDs;
	}

	public void setSSIDs(String[] sSIDs) {
		SSIDs = sSIDs;
	}

	public ArrayList<BSSID> getNoExistBssidList() {
		return noExistBssidList;
	}

	public void setNoExistBssidList(ArrayList<BSSID> noExistBssidList) {
		this.noExistBssidList = noExistBssidList;
	}

	/**
	 * Compares only mapName and shoppingMallName, so equal instances may differ in size, floor or
	 * SSIDs; getClass rather than instanceof means a subclass instance never equals a plain
	 * MapInfo.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapInfo other = (MapInfo) obj;
		if (mapName == null) {
			if (other.mapName != null)
				return false;
		} else if (!mapName.equals(other.mapName))
			return false;
		if (shoppingMallName == null) {
			if (other.shoppingMallName != null)
				return false;
		} else if (!shoppingMallName.equals(other.shoppingMallName))
			return false;
		return true;
	}

	/**
	 * The usual 31-multiplier mix of the two fields equals uses, with null counting as 0, so equal
	 * objects share a hash; changing either name while the object sits in a HashMap or HashSet
	 * leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mapName == null) ? 0 : mapName.hashCode());
		result = prime * result + ((shoppingMallName == null) ? 0 : shoppingMallName.hashCode());
		return result;
	}

	/**
	 * Shows only spelling, height, width and floorNum, so two maps that differ only in name print
	 * alike.
	 */
	@Override
	public String toString() {
		return "MapInfo [shoppingMallSpelling=" + shoppingMallSpelling + ", height=" + height + ", width=" + width
				+ ", floorNum=" + floorNum + "]";
	}

	/**
	 * Returns the text before the first underscore, e.g. "prirarix19_1f" gives "prirarix19". A name
	 * without "_" comes back whole, and a null mapName throws NullPointerException.
	 */
	public String getBuildingName() {
		String mapName = this.mapName;
		String buildingName = mapName.split("_")[0];
		return buildingName;
	}

}
