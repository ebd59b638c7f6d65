/*
 * Turns JSON text from the GIS web service into entity objects: buildings with their floors,
 * floors, POIs, POI categories, navigation path points, floor update records, floor area shapes,
 * user locations, user role data and region checks. Each public method parses the string into an
 * org.json array or object and creates one entity per element. It then hands each element to a
 * private static helper that copies only the keys that are present and not JSON null, so absent
 * keys leave the entity's own defaults. Building parsing runs the simple-attribute helper and then
 * the floor-list helper, which reuses the single-floor helper; path parsing reuses the POI helper.
 * Errors are caught and logged, never thrown: most methods return what was built before the
 * failure, while the user-location, building-list, user and region-check methods return null.
 */
package com.prirarix.webservice.gis.serviceimpl;

import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.BuildingUpdate;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.LocationInfo;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.POICategory;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.RegionIDCheck;
import com.prirarix.webservice.gis.entity.UserInfo;
import com.prirarix.webservice.gis.service.JSONAction;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONActionImpl implements JSONAction {

	
	/**
	 * The single shared instance, created on the first call to getJSONAction and returned by every
	 * later call.
	 */
	private static JSONAction singelObj = null;
	/**
	 * Private, so getJSONAction is the only way to obtain an instance.
	 */
	private JSONActionImpl(){}
	public static JSONAction getJSONAction(){
		if(singelObj == null){
			singelObj = new JSONActionImpl();
		}
		
		return singelObj;
	}
	/*
	 * 将Building的简单属性封装到Buiding对象中
	 * */
	private static void parseBuildingSimpleAttr(JSONObject obj, Building building){
		
		// One try block covers every key, so a JSONException, such as a text value under an int
		// key, stops at that key. Fields set before it stay, later keys are skipped, and the
		// caller still uses the partly filled building.
		try{
			if(!obj.isNull("buildingID")){
				building.setBuildingID(obj.getInt("buildingID"));
			}
			
			if(!obj.isNull("city")){
				building.setCity(obj.getString("city"));
			}
			
			if(!obj.isNull("citySpelling")){
				building.setCitySpelling(obj.getString("citySpelling"));
			}
			
			if(!obj.isNull("areaCode")){
				building.setAreaCode(obj.getInt("areaCode"));
			}
			
			if(!obj.isNull("buildingName")){
				building.setBuildingName(obj.getString("buildingName"));
			}
			
			if(!obj.isNull("buildingSpelling")){
				building.setBuildingSpelling(obj.getString("buildingSpelling"));
			}
			
			if(!obj.isNull("latitude")){
				// JSON numbers are read as double and narrowed to float, so coordinates keep only
				// about seven significant digits.
				building.setLatitude((float) obj.getDouble("latitude"));
			}
			
			if(!obj.isNull("longitude")){
				building.setLongitude((float) obj.getDouble("longitude"));
			}
			
			if(!obj.isNull("floorNum")){
				building.setFloorNum(obj.getInt("floorNum"));
			}
			
			if(!obj.isNull("direction")){
				building.setDirection((float) obj.getDouble("direction"));
			}
			
			if(!obj.isNull("regionID")){
				building.setRegionID(obj.getInt("regionID"));
			}
			
			if(!obj.isNull("regionName")){
				building.setRegionName(obj.getString("regionName"));
			}
			
			if(!obj.isNull("regionSpelling")){
				building.setRegionSpelling(obj.getString("regionSpelling"));
			}
			
			if(!obj.isNull("isOutdoor")){
				building.setIsOutdoor(obj.getInt("isOutdoor"));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			// The logged ID is whatever the building holds at failure, which is the parsed value
			// only if the buildingID key was read before the failing key.
			System.err.println("parse building fail, buildingID: " + building.getBuildingID()+";" +e.getStackTrace());
		}
	}
	
	/**
	 * Copies the floor keys into an existing Floor. It is shared by building floor lists,
	 * parseFloorList and parseFloor, so a key change here affects all three. A bad key stops the
	 * copy partway, as in the building helper.
	 */
	private static void parseBuildingFloor(JSONObject obj, Floor floor){
		try{
			if(!obj.isNull("floorID")){
				floor.setFloorID(obj.getInt("floorID"));
			}
			if(!obj.isNull("buildingID")){
				floor.setBuildingID(obj.getInt("buildingID"));
			}
			
			if(!obj.isNull("floorName")){
				floor.setFloorName(obj.getString("floorName"));
			}
			
			if(!obj.isNull("height")){
				floor.setHeight((float) obj.getDouble("height"));
			}
			
			if(!obj.isNull("width")){
				floor.setWidth((float) obj.getDouble("width"));
			}
			
			if(!obj.isNull("floorType")){
				floor.setFloorType(obj.getString("floorType"));
			}
			
			if(!obj.isNull("mapURL")){
				floor.setMapURL(obj.getString("mapURL"));
			}
			
			if(!obj.isNull("routeCompleted")){
				floor.setRouteCompleted(obj.getInt("routeCompleted"));
			}
			if(!obj.isNull("isParkingFloor")){
				floor.setIsParkingFloor(obj.getInt("isParkingFloor"));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println("parse build floor fail, floorID: " + floor.getFloorID()+";" +e.getStackTrace());
		}
	}
	
	private static void parseBuildingFloorList(JSONObject obj, Building building){
		
		// Built before the try so that the floors parsed before an error can still be attached.
		ArrayList<Floor> floorList = new ArrayList<Floor>();

		try{
			// isNull is true both for a missing key and for an explicit JSON null. Either way the
			// method returns before setFloorList, so the building keeps whatever floor list it
			// already had.
			if(obj.isNull("floorList")){
				System.err.println("no floorList");
				return ;
			}
			
			JSONArray jsonArray = obj.getJSONArray("floorList");
			
			if(jsonArray != null){
				for(int i = 0; i < jsonArray.length();i++){
					Floor floor = new Floor();
					// getJSONObject throws if the element is not an object, which ends the loop
					// and jumps to the catch.
					JSONObject obji = jsonArray.getJSONObject(i);
					parseBuildingFloor(obji, floor);
					floorList.add(floor);
				}
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println("parse building floor list fail: " + e.getStackTrace());
		}
		// Also reached after a caught error. For an array of two floor objects followed by a
		// number, the building gets a list of those two floors.
		building.setFloorList(floorList);
	}
	
	/**
	 * Fills a POI from the full key set. parsePOIList, parsePOI and the passbyPOI object of each
	 * path point all use it; parseFloorAreaInfoList copies its own subset instead.
	 */
	private static void parsePOI(JSONObject obj, POI poi){
		try{
			if(!obj.isNull("poiid")){
				poi.setPOIID(obj.getInt("poiid"));
			}
			
			if(!obj.isNull("floorID")){
				poi.setFloorID(obj.getInt("floorID"));
			}
			
			if(!obj.isNull("x")){
				poi.setX((float) obj.getDouble("x"));
			}
			
			if(!obj.isNull("y")){
				poi.setY((float) obj.getDouble("y"));
			}
			
			if(!obj.isNull("floorName")){
				poi.setFloorName(obj.getString("floorName"));
			}
			
			if(!obj.isNull("name")){
				poi.setName(obj.getString("name"));
			}
			
			if(!obj.isNull("nameSpelling")){
				poi.setNameSpelling(obj.getString("nameSpelling"));
			}
			
			if(!obj.isNull("address")){
				poi.setAddress(obj.getString("address"));
			}
			
			if(!obj.isNull("phoneNum")){
				poi.setPhoneNum(obj.getString("phoneNum"));
			}
			
			if(!obj.isNull("url")){
				poi.setURL(obj.getString("url"));
			}
			
			if(!obj.isNull("news")){
				poi.setNews(obj.getString("news"));
			}
			
			if(!obj.isNull("type")){
				poi.setType(obj.getString("type"));
			}
			
			if(!obj.isNull("category")){
				poi.setCategory(obj.getString("category"));
			}
			
			if(!obj.isNull("displevel")){
				poi.setDisplevel(obj.getInt("displevel"));
			}
			
			if(!obj.isNull("svgW")){
				poi.setSvgW(obj.getInt("svgW"));
			}
			
			if(!obj.isNull("svgH")){
				poi.setSvgH(obj.getInt("svgH"));
			}
			
			if(!obj.isNull("shapeType")){
				poi.setShapeType(obj.getString("shapeType"));
			}
			
			if(!obj.isNull("vbX")){
				poi.setVbX((float) obj.getDouble("vbX"));
			}
			if(!obj.isNull("vbY")){
				poi.setVbY((float) obj.getDouble("vbY"));
			}
			
			if(!obj.isNull("vbH")){
				poi.setVbH((float) obj.getDouble("vbH"));
			}
			
			if(!obj.isNull("vbW")){
				poi.setVbW((float) obj.getDouble("vbW"));
			}
			
			// transMatrix and points are stored as the raw JSON strings; nothing here splits them
			// into numbers.
			if(!obj.isNull("transMatrix")){
				poi.setTransMatrix(obj.getString("transMatrix"));
			}
			
			if(!obj.isNull("points")){
				poi.setPoints(obj.getString("points"));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println("parse POI fail, POOID: " + poi.getPOIID()+";" +e.getStackTrace());
		}
	}
	
	@Override
	public ArrayList<LocationInfo> parseUserLocList(String struserLocList) {
		// Any parse error is logged and gives null, as the caller expects.
		ArrayList<LocationInfo> locList = new ArrayList<LocationInfo>();
		try {
			JSONArray jsonArray = new JSONArray(struserLocList);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				LocationInfo info = new LocationInfo();
				// An empty LocationInfo is still added when the element yields no fields, so the
				// list length matches the array length.
				if (object != null) {
					if (!object.isNull("floorid")) {
						info.setFloorId(object.getInt("floorid"));
					}
					if (!object.isNull("x")) {
						info.setLocX((float)object.getDouble("x"));
					}
					if (!object.isNull("y")) {
						info.setLocY((float)object.getDouble("y"));
					}
				}
				locList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return locList;
	}
	
	/**
	 * Copies the category fields, both the plain category and type and their _zn variants, into an
	 * existing POICategory.
	 */
	private static void parsePOICategory(JSONObject obj, POICategory poicategory){
		try{
			if(!obj.isNull("id")){
				poicategory.setId(obj.getInt("id"));
			}
			
			if(!obj.isNull("category")){
				poicategory.setCategory(obj.getString("category"));
			}
			
			if(!obj.isNull("category_zn")){
				poicategory.setCategory_zn(obj.getString("category_zn"));
			}
			
			if(!obj.isNull("type")){
				poicategory.setType(obj.getString("type"));
			}
			
			if(!obj.isNull("type_zn")){
				poicategory.setType_zn(obj.getString("type_zn"));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println("parse POICategory fail, ID: " + poicategory.getId()+";" +e.getStackTrace());
		}
	}
	
	
	@Override
	public ArrayList<POICategory> parsePOICategoryList(String strPOICategoryList) {
		ArrayList<POICategory> poiCategoryList = new ArrayList<POICategory>();
		try{
			// The string must hold a JSON array; anything else throws at once, and the method then
			// returns an empty list.
			JSONArray jsonArray = new JSONArray(strPOICategoryList);
			
			if(jsonArray == null){
				return poiCategoryList;
			}
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject obji = jsonArray.getJSONObject(i);
				if(obji == null){
					continue;
				}
				POICategory poicategory = new POICategory();
				parsePOICategory(obji, poicategory);
				poiCategoryList.add(poicategory);
			}
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		// After an error the list holds the categories parsed before the failing element.
		return poiCategoryList;
	}

	@Override
	public ArrayList<Building> parseBuildingList(String strBuildingList) {
		// Unlike the other list parsers here, this one returns null on error, so callers must tell
		// null apart from an empty list.
		ArrayList<Building> buildingList = new ArrayList<Building>();
		try{
			JSONArray jsonArray = new JSONArray(strBuildingList);
			if(jsonArray == null){
				return buildingList;
			}

			for(int i = 0; i < jsonArray.length();i++){
				JSONObject obji = jsonArray.getJSONObject(i);
				if(obji == null){
					continue;
				}
				Building building = new Building();
				parseBuildingSimpleAttr(obji, building);
				// Simple attributes are read before the floors, so a building whose floorList
				// fails to parse still keeps its own fields.
				parseBuildingFloorList(obji, building);
				buildingList.add(building);
			}
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
			return null;
		}
		return buildingList;
	}

	@Override
	public Building parseBuilding(String strBuilding) {
		// Returned even after a parse error, with whatever fields were set before it, so a
		// non-null result does not mean success.
		Building building = new Building();
		try{
			JSONObject obj = new JSONObject(strBuilding);
			if(obj == null){
				return building;
			}
			parseBuildingSimpleAttr(obj, building);
			parseBuildingFloorList(obj, building);
			
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return building;
	}

	@Override
	public ArrayList<Floor> parseFloorList(String strFloorList) {
		ArrayList<Floor> floorList = new ArrayList<Floor>();
		try{
			// The floors are read with the same helper used for the floors nested in a building.
			JSONArray jsonArray = new JSONArray(strFloorList);
			if(jsonArray == null){
				return floorList;
			}
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject obji = jsonArray.getJSONObject(i);
				if(obji == null){
					continue;
				}
				Floor floor = new Floor();
				parseBuildingFloor(obji, floor);
				floorList.add(floor);
			}
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return floorList;
	}

	@Override
	public Floor parseFloor(String strFloor) {
		Floor floor = new Floor();
		try{
			// Text that is not a JSON object gives a Floor with default fields, not null.
			JSONObject obj = new JSONObject(strFloor);
			if(obj == null){
				return floor;
			}
			parseBuildingFloor(obj, floor);
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return floor;
	}

	@Override
	public ArrayList<POI> parsePOIList(String strPOIList) {
		ArrayList<POI> poiList = new ArrayList<POI>();
		try{
			// As with categories, an error keeps the POIs already added and drops the rest.
			JSONArray jsonArray = new JSONArray(strPOIList);
			if(jsonArray == null){
				return poiList;
			}
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject obji = jsonArray.getJSONObject(i);
				if(obji == null){
					continue;
				}
				POI poi = new POI();
				parsePOI(obji,poi);
				poiList.add(poi);
			}
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return poiList;
	}

	@Override
	public POI parsePOI(String strPOI) {
		POI poi = new POI();
		try{
			JSONObject obj = new JSONObject(strPOI);
			if(obj == null){
				return poi;
			}
			parsePOI(obj, poi);
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return poi;
	}

	@Override
	public ArrayList<PointScale> getNavigatePath(String PointScale) {
		ArrayList<PointScale> points = new ArrayList<PointScale>();
		try{
			JSONArray jsonArray = new JSONArray(PointScale);
			if(jsonArray == null){
				return points;
			}
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject obji = jsonArray.getJSONObject(i);
				if(obji == null){
					continue;
				}
				// Unlike the helpers, these reads use no isNull check. A path point missing
				// scaleX, scaleY, floor, floorID, passbyPOI, dist2nextPoint or direction throws
				// and ends the whole loop.
				PointScale point = new PointScale((float) obji.getDouble("scaleX"), (float) obji.getDouble("scaleY"));
				point.setFloor(obji.getInt("floor"));
				point.setFloorID(obji.getInt("floorID"));
				POI poi = new POI();
				// passbyPOI must be a JSON object; missing keys inside it are tolerated by
				// parsePOI, but a JSON null here throws.
				parsePOI(obji.getJSONObject("passbyPOI"),poi);
				point.setpassbyPOI(poi);
				point.setdist2nextPoint(obji.getInt("dist2nextPoint"));
				point.setDirection(obji.getString("direction"));
				points.add(point);
			}
		}catch(JSONException e){
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		// Points parsed before a failing element are kept, so a truncated path can be returned
		// without any signal beyond the log.
		return points;
	}
	@Override
	public ArrayList<BuildingUpdate> parseFloorUpdateList(String strUpdateinfo) {
		ArrayList<BuildingUpdate> info = new ArrayList<BuildingUpdate>();
		try {
			JSONArray jsonArray = new JSONArray(strUpdateinfo);
			if (jsonArray == null) {
				return info;
			}
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obji = jsonArray.getJSONObject(i);
				if (obji == null) {
					continue;
				}
				BuildingUpdate building = new BuildingUpdate();
				// Each element becomes one BuildingUpdate record carrying floor, building and
				// region IDs plus an update time.
				parseFloorUpdate(obji, building);
				info.add(building);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.err.println(e.getStackTrace());
		}
		return info;
	}
	
	private static void parseFloorUpdate(JSONObject object,BuildingUpdate info){
		try {
			if (!object.isNull("floorid")) {
				info.setFloorid(object.getInt("floorid"));
			}
			if (!object.isNull("buildingid")) {
				info.setBuildingid(object.getInt("buildingid"));
			}
			if (!object.isNull("regionid")) {
				info.setRegionid(object.getInt("regionid"));
			}
			if (!object.isNull("updatetime")) {
				// Timestamp.valueOf needs the JDBC form yyyy-[m]m-[d]d hh:mm:ss with optional
				// fractional seconds. Any other text throws IllegalArgumentException, which the
				// catch on Exception also handles, leaving updatetime unset.
				info.setUpdatetime(Timestamp.valueOf(object.getString("updatetime")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("parse floor err, ID: " + info.getBuildingid()+";" +e.getStackTrace());
		}
	}
	@Override
	public ArrayList<POI> parseFloorAreaInfoList(String strUpdateinfo) {
		ArrayList<POI> infoList = new ArrayList<POI>();
		try {
			JSONArray jsonArray = new JSONArray(strUpdateinfo);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object != null) {
					POI poi = new POI();
					if (!object.isNull("poiid")) {
						poi.setPOIID(object.getInt("poiid"));
					}
					if (!object.isNull("floorID")) {
						poi.setFloorID(object.getInt("floorID"));
					}
					if (!object.isNull("name")) {
						poi.setName(object.getString("name"));
					}
					if (!object.isNull("svgW")) {
						poi.setSvgW(object.getInt("svgW"));
					}
					if (!object.isNull("svgH")) {
						poi.setSvgH(object.getInt("svgH"));
					}
					if (!object.isNull("shapeType")) {
						poi.setShapeType(object.getString("shapeType"));
					}
					
					if(!object.isNull("vbX")){
						poi.setVbX((float) object.getDouble("vbX"));
					}
					if(!object.isNull("vbY")){
						poi.setVbY((float) object.getDouble("vbY"));
					}
					
					if(!object.isNull("vbH")){
						poi.setVbH((float) object.getDouble("vbH"));
					}
					
					if(!object.isNull("vbW")){
						poi.setVbW((float) object.getDouble("vbW"));
					}
					
					if(!object.isNull("transMatrix")){
						poi.setTransMatrix(object.getString("transMatrix"));
					}
					
					if(!object.isNull("points")){
						poi.setPoints(object.getString("points"));
					}
					infoList.add(poi);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("parse areainfo err; " + e.getStackTrace());
		}
		// After an error the list holds the areas parsed before the failing element; it is never
		// null.
		return infoList;
	}
	@Override
	public UserInfo parseUserList(String info) {
		// Any parse error is logged and gives null, as the caller expects.
		UserInfo users = new UserInfo();
		try {
			JSONObject object = new JSONObject(info);
			// Only roleID and regionIDSet are read; other keys in the object are ignored.
			if (object != null) {
				if (!object.isNull("roleID")) {
					users.setRoleID(object.getInt("roleID"));
				}
				if (!object.isNull("regionIDSet")) {
					// regionIDSet is kept as the raw string, not split into separate IDs.
					users.setRegionIDSet(object.getString("regionIDSet"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("parse user info err; " + e.getStackTrace());
			return null;
		}
		
		return users;
	}
	@Override
	public RegionIDCheck parseRegionIDCheck(String info) {
		RegionIDCheck check = new RegionIDCheck();
		try {
			JSONObject object = new JSONObject(info);
			// A valid object without regionid gives a RegionIDCheck whose regionid is never set,
			// not null.
			if (object != null) {
				if (!object.isNull("regionid")) {
					// The JSON value is read as an int and stored as its decimal string, so 12
					// becomes "12". Any error gives null.
					check.setRegionid(String.valueOf(object.getInt("regionid")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("parse region id check err; " + e.getStackTrace());
			return null;
		}
		return check;
	}
	
}
