/*
 * Contract of the GIS HTTP client. A base URI is set, and each query method builds its request
 * from its arguments and returns the raw response body as text. JSONAction's parsers are the
 * counterpart that turn these JSON replies into entity objects.
 */
package com.prirarix.webservice.gis.service;

import com.prirarix.webservice.gis.entity.PointScale;

/**
 * URLs and GETs of the GIS HTTP API (rggis/api/indoor/...); each returns the response body.
 */
public interface HttpAction {

	void setBASE_URI(String uri);

	String getBaseUri();

	String getAllUserLoc(int floorId, int interval);

	String getMapByMapId(int floorId);

	String getMapURIByFloorId(int floorId);

	String getUserLocByTime(int floorId, String mac, String startTime, String endTime);

	String getBuildingInfo(int buildingID);

	/**
	 * The two overloads look up a building either by id or by city and building name.
	 */
	String getBuildingInfo(String city, String buildingName);

	String getBuildingList(int regionID);

	String getBuildingList(String city);

	String getBuildingList(String city, String region);

	String getOutdoorBuildingByBuildingID(int buildingID);

	String getBuildingInfoByPoiID(int PoiID);

	String getBuildings4Loc();

	String getBuildingsByUserKey(String userName, String passWord);

	String getBuildingPOIList(int buildingID);

	String getBuildingPOIList(String city, String buildingName);

	String getRegionPOIList(String regionName);

	String getFloorInfo(int FloorID);

	String getFloorInfo(String city, String BuildingName, String FloorName);

	String getFloorPOIList(String city, String BuildingName, String FloorName);

	String getPoiByMapId(int floorID);

	/**
	 * There are three ways to ask for a route: start and end floor with x and y, two building ids,
	 * or two floors with PointScale points.
	 */
	String getNavigatePath(int startFloorID, float startX, float startY, int endFloorID, float endX, float endY);

	String getNavigatePath(int startBuildingID, int endBuildingID);

	String getNavigatePath(int startFloorID, PointScale startPoint, int endFloorID, PointScale endPoint);

	String getXYPoiCheck(int floorID, float x, float y);

	String getPoiCategory(String type);

	String getPoiCategoryHotSearch(String type);

	String searchPOIbyKey(String key, int floorID);

	String getFloorUpdateSearch(String city, String regionName);

	String getFloorAreaInfoSearch(int floorID);

	String findPoiByFloorID(int floorid);

	String getUserInfoByUserKey(String userName, String passWord);

	/**
	 * This getRegionIDBy family asks which region a floor, building, POI or region name belongs
	 * to, the same question RegionIDCheck answers.
	 */
	String getRegionIDByFloorID(int floorid);

	String getRegionIDByBuildingID(int buildingid);

	String getRegionIDByPoiID(int poiid);

	String getRegionIDByBuildingName(String name);

	String getRegionIDByRegionName(String name);

	String testuser(String user);
}
