package com.prirarix.webservice.gis.service;

import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.BuildingUpdate;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.LocationInfo;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.POICategory;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.UserLoc;

import java.util.ArrayList;

/**
 * Queries over buildings, floors, POIs, navigation paths and user locations, plus two connection
 * settings. Most lookups come in pairs: one by numeric ID and one by city and names.
 */
public interface gis {
	/**
	 * 设置Socket超时时间
	 * @param time
	 * @return
	 */
	public boolean setSoTimeoutForls(int time);
	/**
	 * 设置是否启用编码
	 * @param b
	 * @return
	 */
	public boolean setEncodeEnableForls(boolean b);
	/**
	 * The building list can be selected three ways: by region ID here, by city below, and by city
	 * plus region name in the overload at the end of the interface.
	 */
	public ArrayList<Building> getBuildingList(int regionID);
	public ArrayList<Building> getBuildingList(String city);
	
	public Floor getFloorInfo(int FloorID);
	/**
	 * The name form takes city, building name and floor name together to pick one floor, where
	 * FloorID alone is enough.
	 */
	public Floor getFloorInfo(String city, String BuildingName, String FloorName);
	public Building getBuildingInfo(int BuildingID);
	/**
	 * To name one building, city and building name are given together.
	 */
	public Building getBuildingInfo(String city, String BuildingName);
	public ArrayList<Building> getBuildings4Loc();
	public ArrayList<Building> getBuildingsByUserKey(String userName, String passWord);
	/**
	 * @param FloorID	楼层id
	 * @param x			x坐标
	 * @param y			y坐标
	 * @return
	 */
	public int getXYPoiCheck(int FloorID, float x, float y);
	/**
	 * 获取楼层图片url
	 * @param FloorID	楼层id
	 * @return 
	 */
	public String getMapURIByFloorId(int FloorID);
	public Building getOutdoorBuildingByBuildingID(int buildingID);
	public ArrayList<POI> searchFloorPOIByFloorId(int floorId);
	public Building getBuildingInfoByPoiID(int poiID);
	public ArrayList<POI> getBuildingPOIList(int buildingID);
	public ArrayList<POI> getBuildingPOIList(String city, String buildingName);
	public ArrayList<POI> getRegionPOIList(String RegionName);
	/**
	 * 获取楼层内所有POI
	 * @param floorId 楼层ID
	 * @return
	 */
	public ArrayList<POI> getFloorPOIByFloorId(int floorId);
	public ArrayList<POI> getFloorPOIList(String city, String BuildingName, String FloorName);
	/**
	 * 获取楼层地图数据
	 * @param floorId 楼层id
	 * @return
	 */
	public String getMapByFloorId(int floorId);
	public ArrayList<POICategory> getPoiCategory(String type);
	
	public ArrayList<POICategory> getPoiCategoryHotSearch(String type);
	/**
	 * 两个坐标已知的情况下调用此函数进行导航
	 * @param startFloorId 起点楼层id
	 * @param startX 起点x坐标
	 * @param startY 起点y坐标
	 * @param endFloorId 终点楼层id
	 * @param endX 终点x坐标
	 * @param endY 终点y坐标
	 * @return
	 */
	public ArrayList<PointScale> getNavigatePath(int startFloorId, float startX, float startY, int endFloorId, float endX, float endY);
	/**
	 * 按建筑导航使用此API
	 * @param startBuildingId
	 * @param endBuildingId
	 * @return
	 */
	public ArrayList<PointScale> getNavigatePath(int startBuildingId, int endBuildingId);
	/**
	 * 两个坐标位置都在室内
	 * @param startFloorId
	 * @param StartPoint
	 * @param endFloorId
	 * @param endPoint
	 * @return
	 */
	public ArrayList<PointScale> getNavigatePath(int startFloorId, PointScale StartPoint, int endFloorId, PointScale endPoint);
	/**
	 * 通过使用楼层ID查询该楼层内的所有POI
	 * @param floorID
	 * @return
	 */
	public ArrayList<POI> searchPOIbyFloor(int floorID);
	/**
	 * 当有模糊匹配查询的时候使用此接口
	 * @param key 查询时关键字
	 * @param floorID
	 * @return
	 */
	public ArrayList<POI> searchPOIByKey(String key, int floorID);
	/**
	 * 查询区域内楼层的更新信息
	 * @param city 
	 * @param regionName
	 * @return
	 */
	public ArrayList<BuildingUpdate> searchFloorUpdateByRegionName(String city, String regionName);
	/**
	 * 获取某楼层的区划数据
	 * @param FloorID
	 * @return
	 */
	public ArrayList<POI> searchFloorAreaInfoByFloorID(int FloorID);
	public ArrayList<String> getBuildingIDSet();
	public UserLoc getUserNowLoc(String mac);
	/**
	 * startTime and endTime are plain strings, and floorId narrows the history to one floor.
	 */
	public ArrayList<LocationInfo> getUserLocByTime(int floorId, String mac, String startTime, String endTime);
	/**
	 * 临时调试API
	 * @param user
	 */
	public void ctest(String user);
	/**
	 * Belongs with the other getBuildingList overloads and takes both city and region name.
	 */
	public ArrayList<Building> getBuildingList(String city, String regionName);
}
