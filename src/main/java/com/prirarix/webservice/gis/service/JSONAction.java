/*
 * Turns the JSON text of the GIS HTTP replies into entity objects: list methods return ArrayLists,
 * and single-object methods return one entity.
 */
package com.prirarix.webservice.gis.service;

import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.BuildingUpdate;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.LocationInfo;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.POICategory;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.RegionIDCheck;
import com.prirarix.webservice.gis.entity.UserInfo;
import java.util.ArrayList;

/**
 * Parsers of the GIS HTTP API's JSON replies.
 */
public interface JSONAction {

	ArrayList<LocationInfo> parseUserLocList(String struserLocList);

	ArrayList<POICategory> parsePOICategoryList(String strPOICategoryList);

	ArrayList<Building> parseBuildingList(String strBuildingList);

	Building parseBuilding(String strBuilding);

	ArrayList<Floor> parseFloorList(String strFloorList);

	Floor parseFloor(String strFloor);

	ArrayList<POI> parsePOIList(String strPOIList);

	POI parsePOI(String strPOI);

	/**
	 * Its argument is the reply text, even though it is named after the entity type; the result
	 * has the same type as Constants.gPoiScaleList, the current route.
	 */
	ArrayList<PointScale> getNavigatePath(String PointScale);

	ArrayList<BuildingUpdate> parseFloorUpdateList(String strUpdateinfo);

	ArrayList<POI> parseFloorAreaInfoList(String strUpdateinfo);

	/**
	 * Despite its name, it returns a single UserInfo, not a list.
	 */
	UserInfo parseUserList(String info);

	RegionIDCheck parseRegionIDCheck(String info);
}
