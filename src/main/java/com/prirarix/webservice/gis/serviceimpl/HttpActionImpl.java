/*
 * Builds query addresses for a remote map and location service and sends each as an HTTP GET
 * through Http.doGet, returning the raw response text for callers to parse. All methods share one
 * base address held statically by URI, so a call to setBASE_URI changes the target of every later
 * request. String arguments pass through encode before being appended, while numbers are
 * concatenated directly. Callers get the shared object from getHttpAction; most methods also print
 * the address they request to standard output.
 */
package com.prirarix.webservice.gis.serviceimpl;

import com.prirarix.webservice.gis.constant.URI;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.service.HttpAction;
import com.prirarix.webservice.gis.util.Http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpActionImpl implements HttpAction{
	/**
	 * Shared instance returned by getHttpAction; it stays null until the first call there.
	 */
	private static HttpAction singelObj = null;
	/**
	 * Private so that instances can only come from getHttpAction.
	 */
	private HttpActionImpl() 
	{
		
	}
	/**
	 * String.valueOf turns a null argument into the text "null", which is then encoded and sent as
	 * that literal word rather than being dropped. URLEncoder turns spaces into '+', so "Main
	 * Hall" becomes "Main+Hall". Every Java runtime must support UTF-8, so the catch only converts
	 * the checked exception into an unchecked one that callers need not declare.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	@Override
	public void setBASE_URI(String uri) {
		// The base address lives in URI, not in this object, so the change applies to every
		// request built afterwards.
		URI.setBASE_URI(uri);
	}
	@Override
	public String getBaseUri() {
		return URI.getBaseUri();
	}
	public static HttpAction getHttpAction()
	{
		// Creates the instance on the first call, and later calls return that same object.
		if(singelObj == null)
		{
			singelObj = new HttpActionImpl();
		}
		return singelObj;
	}

	@Override
	public String getAllUserLoc(int floorId, int interval) {
		String uri = null;
		return Http.doGet(uri);
	}
	@Override
	public String getMapByMapId(int floorId) {
		String uri = URI.Get_BASE_URI()+"map/"+floorId;
		System.out.println("getMapURL uri="+uri);
		// 先取得地图地址，再下载地图内容
		String MapURL = Http.doGet(uri);
		// The text of the first response is used unchanged as the address of the second request,
		// so the map content comes from wherever that response points.
		return Http.doGet(MapURL);
	}
	@Override
	public String getMapURIByFloorId(int floorId) {
		String uri = URI.Get_BASE_URI()+"map/"+floorId;
		// Performs only the first of the two requests in getMapByMapId and returns the map address
		// without downloading it.
		String MapURL = Http.doGet(uri);
		return MapURL;
	}
	@Override
	public String getUserLocByTime(int floorId, String mac, String startTime, String endTime) {
		String uri = URI.Get_BASE_URI() + "userLoc/get?mac=" + encode(mac);
		// If either bound is missing or empty, both are cleared so that a single bound is never
		// sent alone. Because encode maps null to "null", a startTime of "" ends up as
		// "stime=null&etime=null" in the query.
		if(startTime == null || endTime == null || (startTime.equals("")) 
				|| (endTime.equals("")))
		{
			startTime = null;
			endTime = null;
		}
		uri += ("&floorid=" + floorId + "&" + "stime=" + encode(startTime) 
			+ "&" + "etime=" + encode(endTime));
		// Encoded values already carry spaces as '+', so this replacement only affects spaces in
		// the base address.
		uri = uri.replaceAll(" ", "%20");
		System.out.println("getLocation: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingInfo(int buildingID) {
		String uri = URI.Get_BASE_URI() + "building/" + buildingID;
		System.out.println("getBuildingInfo uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingInfo(String city, String buildingName) {
		String uri = URI.Get_BASE_URI() + "building/search?";
		uri += ("city=" + encode(city) + "&buildingName=" + encode(buildingName));
		System.out.println("getBuildingInfo uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingList(int regionID) {
		String uri = URI.Get_BASE_URI() + "buildings/search?";
		uri += ("regionID=" + regionID);
		System.out.println("getBuildingList uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingList(String city) {
		String uri = URI.Get_BASE_URI() + "buildings/search?";
		uri += ("city=" + encode(city));
		System.out.println("getBuildingList uri: "+uri);
		return Http.doGet(uri);
	}
	
	@Override
	public String getBuildingList(String city, String region) {
		String uri = URI.Get_BASE_URI() + "buildings/search?";
		// A null city leaves the city parameter out entirely, while the region is always sent.
		// With city "X" and region "Y", the result is "buildings/search?city=X&regionName=Y"; with
		// a null city, it is "buildings/search?regionName=Y".
		if(city != null)
		{
			uri += ("city=" + encode(city) + "&");
		}
		uri += ("regionName=" + encode(region));
		System.out.println("getBuildingList uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getOutdoorBuildingByBuildingID(int buildingID) {
		String uri = URI.Get_BASE_URI() + "outdoorbuildingByID/search?";
		uri += ("buildingID=" + buildingID);
		System.out.println("getOutdoorBuildingByBuildingID uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingInfoByPoiID(int PoiID) {
		String uri = URI.Get_BASE_URI() + "buildingByPoi/search?";
		uri += ("PoiID=" + PoiID);
		System.out.println("getBuildingInfoByPoiID uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildings4Loc() {
		String uri = URI.Get_BASE_URI() + "building4Loc";
		System.out.println("getBuildings4Loc uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingsByUserKey(String userName, String passWord) {
		String uri = URI.Get_BASE_URI() + "buildingsByUser/search?";
		uri += "userName=" + encode(userName) + "&";
		uri += "password=" + encode(passWord);
		// 日志中不输出密码
		System.out.println("getBuildingsByUserKey: "+uri.substring(0, uri.lastIndexOf("password=")) + "password=***");
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingPOIList(int buildingID) {
		// The ID lookup uses the path "building/poisearch", while the city and name overload below
		// uses "building/poi/search".
		String uri = URI.Get_BASE_URI() + "building/poisearch?";
		uri += "buildingID=" + buildingID;
		System.out.println("getBuildingPOIList: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getBuildingPOIList(String city, String buildingName) {
		String uri = URI.Get_BASE_URI() + "building/poi/search?";
		uri += "city=" + encode(city) + "&buildingName=" + encode(buildingName);
		System.out.println("getBuildingPOIList uri002: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getRegionPOIList(String regionName) {
		String uri = URI.Get_BASE_URI() + "region/poi/search?";
		uri += "regionName=" + encode(regionName);
		System.out.println("get getRegionPOIList uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getFloorInfo(int FloorID) {
		String uri = URI.Get_BASE_URI() + "floor/" + FloorID;
		System.out.println("getFloorInfo uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getFloorInfo(String city, String BuildingName, String FloorName) {
		String uri = URI.Get_BASE_URI() + "floor/search?";
		uri += "city=" + encode(city) + "&";
		uri += "buildingName=" + encode(BuildingName) + "&";
		uri += "floorName=" + encode(FloorName);
		System.out.println("getFloorInfo uri: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getFloorPOIList(String city, String BuildingName, String FloorName) {
		String uri = URI.Get_BASE_URI() + "floor/poi/search?";
		uri += "city=" + encode(city) + "&";
		uri += "buildingName=" + encode(BuildingName) + "&";
		uri += "floorName=" + encode(FloorName);
		System.out.println("getFloorPOIList uri: "+uri);
		return Http.doGet(uri);
	}
	
	@Override
	public String getPoiByMapId(int floorID) {
		// The floor ID is appended as a path segment, not as a query parameter.
		String uri = URI.Get_BASE_URI() + "floorpoi/";
		uri += floorID;
		System.out.println("get poi by floor uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getNavigatePath(int startFloorID, float startX, float startY, int endFloorID, float endX, float endY) 
	{
		String uri = URI.Get_BASE_URI() + "navigate/search?";
		// Floats are appended with Float.toString, so 12.5f becomes "12.5" and very small values
		// such as 0.0001f appear in exponent form as "1.0E-4".
		uri += "startFloorID=" + startFloorID + "&startX=" + startX + "&startY=" + startY;
		uri += "&endFloorID=" + endFloorID + "&endX=" + endX + "&endY=" + endY;
		System.out.println("get getNavigatePath uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getNavigatePath(int startBuildingID, int endBuildingID) {
		// This route takes building IDs only and goes to the outdoor endpoint, not the
		// floor-and-coordinate endpoint.
		String uri = URI.Get_BASE_URI() + "navigateOutdoor/search?";
		uri += "startBuildingID=" + startBuildingID + "&endBuildingID=" + endBuildingID;
		System.out.println("get getNavigatePath by buildingID uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getNavigatePath(int startFloorID, PointScale startPoint, int endFloorID, PointScale endPoint) {
		String uri = URI.Get_BASE_URI() + "navigate/search?";
		// Reads the scaleX and scaleY fields directly, so a null point throws NullPointerException
		// before any request is made. With the same coordinates, this produces the same address as
		// the float overload.
		uri += "startFloorID=" + startFloorID + "&startX=" + startPoint.scaleX + "&startY=" + startPoint.scaleY;
		uri += "&endFloorID=" + endFloorID + "&endX=" + endPoint.scaleX + "&endY=" + endPoint.scaleY;
		System.out.println("get getNavigatePath uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getXYPoiCheck(int floorID, float x, float y) {
		String uri = URI.Get_BASE_URI() + "location/xypoicheck/search?";
		uri += "floorID=" + floorID;
		uri += ("&x=" + x + "&y=" + y);
		System.out.println("getXYPoiCheck: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getPoiCategory(String type) {
		String uri = URI.Get_BASE_URI() + "poicategory/search?";
		uri += "type=" + encode(type);
		System.out.println("getPoiCategory: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getPoiCategoryHotSearch(String type) {
		String uri = URI.Get_BASE_URI() + "poicategory/hotsearch?";
		uri += "type=" + encode(type);
		System.out.println("getPoiCategoryHotSearch: "+uri);
		return Http.doGet(uri);
	}
	@Override
	public String searchPOIbyKey(String key, int floorID) {
		String uri = URI.Get_BASE_URI() + "floor/poisearch?";
		uri += "key=" + encode(key) + "&";
		uri += "floorID=" + floorID;
		System.out.println("get poi by key uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getFloorUpdateSearch(String city, String regionName) {
		String uri = URI.Get_BASE_URI() + "floor/updateinfo?";
		// A null city is sent as an empty value ("city=") instead of "city=null"; a null
		// regionName is still sent as the text "null".
		String s = city == null ? "" : city;
		uri += "city=" + encode(s) + "&regionName=" + encode(regionName);
		System.out.println("get floor update info uri="+uri);
		return Http.doGet(uri);
	}
	@Override
	public String getFloorAreaInfoSearch(int floorID) {
		// Like getPoiByMapId, the floor ID forms the last path segment.
		String uriString = URI.Get_BASE_URI() + "floor/areainfo/" + floorID;
		System.out.println("get areainfo uri: "+uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String findPoiByFloorID(int floorid) {
		String uriString = URI.Get_BASE_URI() + "searchfloorpoi/" + floorid;
		System.out.println("get areainfo uri: "+uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String getUserInfoByUserKey(String userName, String passWord) {
		// Builds and masks credentials in the same way as getBuildingsByUserKey, but queries the
		// user-info endpoint.
		String uri = URI.Get_BASE_URI() + "userInfo/search?";
		uri += "userName=" + encode(userName) + "&";
		uri += "password=" + encode(passWord);
		// 日志中不输出密码
		System.out.println("getUserInfoByUserKey: "+uri.substring(0, uri.lastIndexOf("password=")) + "password=***");
		return Http.doGet(uri);
	}
	@Override
	public String getRegionIDByFloorID(int floorid) {
		// This method and the four after it each send one identifier to a separate check endpoint
		// and return the raw region lookup. Their parameter names are lowercase, unlike the
		// mixed-case names used elsewhere.
		String uriString = URI.Get_BASE_URI() + "checkFloorID/search?";
		uriString += "floorid=" + floorid;
		System.out.println("getRegionIDByFloorID: uri = " + uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String getRegionIDByBuildingID(int buildingid) {
		String uriString = URI.Get_BASE_URI() + "checkBuildingID/search?";
		uriString += "buildingid=" + buildingid;
		System.out.println("getRegionIDByBuildingID: uri = " + uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String getRegionIDByPoiID(int poiid) {
		String uriString = URI.Get_BASE_URI() + "checkPoiID/search?";
		uriString += "poiid=" + poiid;
		System.out.println("getRegionIDByPoiID: uri = " + uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String getRegionIDByBuildingName(String name) {
		String uriString = URI.Get_BASE_URI() + "checkBuildingName/search?";
		// Names go through encode, while the numeric variants above append their IDs directly.
		uriString += "buildingname=" + encode(name);
		System.out.println("getRegionIDByBuildingName: uri = " + uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String getRegionIDByRegionName(String name) {
		String uriString = URI.Get_BASE_URI() + "checkRegionName/search?";
		uriString += "regionname=" + encode(name);
		System.out.println("getRegionIDByRegionName: uri = " + uriString);
		return Http.doGet(uriString);
	}
	@Override
	public String testuser(String user) {
		String usr = URI.Get_BASE_URI() + "users/" + user;
		System.out.println("testuser: uri = " + usr);
		return Http.doGet(usr);
	}
}
