/*
 * Exposes the gis service as one shared instance that answers map, building, floor, POI,
 * navigation and user-location queries. Most queries follow one path: a permission check on the
 * given ID or name, then a request through the shared HttpActionImpl instance that returns a raw
 * JSON string, then parsing by the shared JSONActionImpl instance. When any step yields nothing,
 * the method prints a message to stderr and returns null. Real-time location goes instead through
 * a SocketApp client to the location server, which the private constructor opens once. getGis must
 * run first to set the server addresses in URI and create that client, and validCheck fills the
 * static user, region and role state that getBuildingIDSet reads.
 */
package com.prirarix.webservice.gis.serviceimpl;

import com.ndktools.javamd5.Mademd5;
import com.prirarix.location.LSA.app.SocketApp;
import com.prirarix.webservice.gis.constant.URI;
import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.BuildingUpdate;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.LocationInfo;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.entity.POICategory;
import com.prirarix.webservice.gis.entity.PointScale;
import com.prirarix.webservice.gis.entity.RegionIDCheck;
import com.prirarix.webservice.gis.entity.UserInfo;
import com.prirarix.webservice.gis.entity.UserLoc;
import com.prirarix.webservice.gis.service.HttpAction;
import com.prirarix.webservice.gis.service.JSONAction;
import com.prirarix.webservice.gis.service.gis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

/**
 * Login state is kept in static fields, so every instance and caller sees the user, regions and
 * role from the last validCheck call.
 */
public class GisImpl implements gis {
	/**
	 * Shared instance built by getGis. The socket-based methods read the client from this field,
	 * not from the instance they are called on.
	 */
	private static gis singelObj = null;
	/**
	 * User record from the last validCheck lookup; it becomes null when that lookup returns
	 * nothing.
	 */
	private static UserInfo userInfos;
	/**
	 * Region IDs as strings, split from the user's comma-separated region set. It is null until
	 * validCheck succeeds with a non-empty set.
	 */
	private static String[] regions;
	/**
	 * Properties passed to SocketApp.init. Only the Protocol key is set here, and only when the
	 * shared instance is first created.
	 */
	private static Properties userProps = new Properties();
	/**
	 * Role ID of the last validated user; a value of 1 makes getBuildingIDSet return null.
	 */
	private static int priority = 0;

	/**
	 * Socket client to the location server; it stays null on instances made by the no-argument
	 * constructor.
	 */
	private SocketApp sapp = null;

	/**
	 * Used only as the fallback in getGis when building the socket client throws, so the object it
	 * makes has no client.
	 */
	private GisImpl() {

	}

	/**
	 * Stores the protocol in the shared properties, then opens the location server client. The
	 * port is narrowed to short, so ports above 32767 arrive negative; for example 40000 becomes
	 * -25536. Any exception from SocketApp.init propagates to getGis, which then leaves the shared
	 * instance unset.
	 */
	private GisImpl(String LocServerIP, int LocServerPort, String Protocol)
			throws Exception {
		userProps.put("Protocol", Protocol);
		sapp = SocketApp.init(userProps, (short) 0, LocServerIP,
				(short) LocServerPort);
	}

	/**
	 * Same as the seven-argument form with the protocol fixed to "tcp"; every other argument is
	 * passed through unchanged.
	 */
	public static gis getGis(String LocServerIP, int LocServerPort,
			String GISServerIP, int GISServerPort, String userName, String pwd) {
		return getGis(LocServerIP, LocServerPort, "tcp", GISServerIP,
				GISServerPort, userName, pwd);
	}

	/**
	 * Points URI's GIS and LBS fields at the given servers on every call, before any other step,
	 * so all later HTTP requests use the most recent addresses. The protocol only takes effect on
	 * the call that first creates the shared instance; later calls cannot change it.
	 */
	public static gis getGis(String LocServerIP, int LocServerPort,
			String Protocol, String GISServerIP, int GISServerPort,
			String userName, String pwd) {
		URI.GIS_SERVER_IP = GISServerIP;
		URI.GIS_SERVER_PORT = Integer.toString(GISServerPort);
		URI.LBS_SERVER_IP = LocServerIP;
		URI.LBS_SERVER_PORT = Integer.toString(LocServerPort);
		// Creates the shared instance lazily on the first call, or on any later call after an
		// earlier creation failed.
		if (singelObj == null) {
			try {
				singelObj = new GisImpl(LocServerIP, LocServerPort, Protocol);
			} catch (Exception e) {
				System.err.println("[GisImpl] initial fail{" + e.toString()
						+ "}");
				e.printStackTrace();
				// singelObj stays null here, so the next getGis call tries again. The caller gets
				// an object without a socket client, and its socket-based methods still act on
				// singelObj.
				return new GisImpl();
			}
		}
		// Runs even right after creation and re-points the shared client at this call's location
		// server. A failure here is only logged, and the existing instance is still returned.
		try {
			((GisImpl) singelObj).getSapp().updateIpPortOfLocServer(LocServerIP,
					LocServerPort);
		} catch (Exception e) {
			System.err.println("[GisImpl] update ip and port of LocServer fail{"
					+ e.toString() + "}");

		}
		return singelObj;
	}

	/**
	 * Changes the base URI on the shared HttpAction instance, so the change applies to every later
	 * request from any GisImpl.
	 */
	public void setBaseUri(String uri) {
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		httpActionImpl.setBASE_URI(uri);
	}

	/**
	 * Reads the base URI back from the same shared HttpAction instance that setBaseUri writes to.
	 */
	public String getBaseUri() {
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		return httpActionImpl.getBaseUri();
	}

	/**
	 * Returns the raw string from the HTTP layer without parsing. The result is null when the
	 * floor check fails or the request returns nothing.
	 */
	@Override
	public String getMapURIByFloorId(int floorId) {
		String jsonString = null;
		if (checkUserFloorID(floorId)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			jsonString = httpActionImpl.getMapURIByFloorId(floorId);
			if (jsonString == null) {
				System.err.println("getMapURIByFloorId return jsonString Null, floorId: "
						+ floorId);
				return null;
			}
		} else {
			System.err.println("no prority to get info by floorID :" + floorId
					+ ", please check your prority !");
			return null;
		}
		return jsonString;
	}

	/**
	 * Requests POIs using the floor ID as a map ID, then parses the JSON list. The result is null
	 * if the check fails, the request returns null, or parsing gives null.
	 */
	@Override
	public ArrayList<POI> getFloorPOIByFloorId(int floorId) {
		ArrayList<POI> floorPOIList = null;
		if (checkUserFloorID(floorId)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getPoiByMapId(floorId);
			if (jsonString == null) {
				System.err
						.println("getPoiByMapId return jsonString Null, floorId: "
								+ floorId);
			} else {
				floorPOIList = jsonActionImpl.parsePOIList(jsonString);
			}
		} else {
			System.err.println("no prority to get info by floorID :" + floorId
					+ ", please check your prority !");

		}
		return floorPOIList;
	}

	/**
	 * Coordinate-based route between two floors. Both floor IDs must pass the check before any
	 * request is made, and a null at either the request or the parse step yields null.
	 */
	@Override
	public ArrayList<PointScale> getNavigatePath(int startFloorId,
			float startX, float startY, int endFloorId, float endX, float endY) {
		ArrayList<PointScale> pointList = null;
		if (checkUserFloorID(startFloorId) && checkUserFloorID(endFloorId)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getNavigatePath(startFloorId,
					startX, startY, endFloorId, endX, endY);
			if (jsonString == null) {
				System.err.println("No json data getNavigatePath by x, y !");
			} else {
				pointList = jsonActionImpl.getNavigatePath(jsonString);
				if (pointList == null) {
					System.err.println("No navigate path get by x,y !!");

				}
			}
		} else {
			System.err.println("no prority to get info by floorID :"
					+ startFloorId + " or floorID: " + endFloorId
					+ ", please check your prority !");

		}
		return pointList;
	}

	/**
	 * Route between two buildings. It follows the same flow as the coordinate form, with the
	 * building check applied to both IDs.
	 */
	@Override
	public ArrayList<PointScale> getNavigatePath(int startBuildingID,
			int endBuildingID) {
		ArrayList<PointScale> pois = null;
		if (checkUserBuildingID(startBuildingID)
				&& checkUserBuildingID(endBuildingID)) {

			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getNavigatePath(startBuildingID,
					endBuildingID);
			if (jsonString == null) {
				System.err
						.println("No json data getNavigatePath by start,end BuildingID!");
			} else {
				pois = jsonActionImpl.getNavigatePath(jsonString);
				if (pois == null) {
					System.err
							.println("No navigate path get by start,end BuildingID!!");

				}
			}
		} else {
			System.err.println("no prority to get info by buildingID :"
					+ startBuildingID + " or buildingID: " + endBuildingID
					+ ", please check your prority !");

		}
		return pois;
	}

	/**
	 * Route given as PointScale endpoints, which are handed unchanged to the HTTP layer. The same
	 * parser used by the other route methods turns the reply into points.
	 */
	@Override
	public ArrayList<PointScale> getNavigatePath(int startFloorID,
			PointScale startPoint, int endFloorID, PointScale endPoint) {
		ArrayList<PointScale> pois = null;
		if (checkUserFloorID(startFloorID) && checkUserFloorID(endFloorID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getNavigatePath(startFloorID,
					startPoint, endFloorID, endPoint);
			if (jsonString == null) {
				System.err.println("No json data by city, buildingName and floorName!!");
			} else {
				pois = jsonActionImpl.getNavigatePath(jsonString);
				if (pois == null) {
					System.err.println("No POI information get by city, buildingName and floorName!!");

				}
			}
		} else {
			System.err.println("no prority to get info by floorID :"
					+ startFloorID + " or floorID: " + endFloorID
					+ ", please check your prority !");

		}
		return pois;
	}

	/**
	 * Track history for one MAC on one floor between two time strings, which are passed through
	 * unchanged. No permission check is made.
	 */
	@Override
	public ArrayList<LocationInfo> getUserLocByTime(int floorId, String mac,
			String startTime, String endTime) {
		ArrayList<LocationInfo> locList = null;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getUserLocByTime(floorId, mac,
				startTime, endTime);
		if (jsonString == null) {
			System.err.println("No json data getUserLocByTime !");
		} else {
			locList = jsonActionImpl.parseUserLocList(jsonString);
			if (locList == null) {
				System.err.println("No data by getUserLocByTime!");
			}
		}
		return locList;
	}

	/**
	 * Asks the location server for the current position of a MAC through the shared instance's
	 * socket client, not this object's.
	 */
	@Override
	public UserLoc getUserNowLoc(String mac) {
		UserLoc	loc = null;
		// Requires a shared instance and a MAC of exactly 12 characters; anything else logs a
		// message and returns null.
		if (singelObj != null && mac != null && mac.length() == 12) {

			String result;
			try {
				result = ((GisImpl) singelObj).getSapp().getUserRTLoc(mac);
				if (result == null) {
					System.err.println("[getUserNowLoc] error{ get result is null}");
				} else {
					// The reply is comma-separated as floor ID, MAC, x, y, epoch milliseconds, IP.
					// A reply starting "5,<mac>,1.5,2.0," gives floor 5, x 1.5 and y 2.0. Fewer
					// than six fields, or a non-numeric value in a number field, throws, and the
					// catch turns that into null.
					String[] rl = result.split(",");
					loc = new UserLoc();
					loc.setFloorId(Integer.parseInt(rl[0]));
					loc.setMac(rl[1]);
					loc.setX(Float.parseFloat(rl[2]));
					loc.setY(Float.parseFloat(rl[3]));
					// The milliseconds are formatted in the JVM's default time zone. The formatter
					// is local to the call, so no SimpleDateFormat instance is shared between
					// threads.
					Date nowTime = new Date(Long.parseLong(rl[4]));
					SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					loc.setDate(sdFormatter.format(nowTime));
					loc.setIp(rl[5]);
				}
			} catch (Exception e) {
				System.err.println("[getUserNowLoc] error{" + e.toString()
						+ "}");
				loc = null;
			}

		} else {
			System.err.println("[getUserNowLoc] error{ param is null}");
		}
		return loc;
	}

	/**
	 * Sets the receive timeout on the shared client. It returns false only when no shared instance
	 * exists yet.
	 */
	@Override
	public boolean setSoTimeoutForls(int timeout) {
		if (singelObj == null)
			return false;
		((GisImpl) singelObj).getSapp().setSocketrcvtimeout(timeout);
		return true;
	}

	/**
	 * Toggles encoding on the shared client; it returns false when getGis has not yet created a
	 * shared instance.
	 */
	@Override
	public boolean setEncodeEnableForls(boolean encode) {
		if (singelObj == null)
			return false;
		((GisImpl) singelObj).getSapp().setEncode(encode);
		return true;
	}

	private SocketApp getSapp() {
		return sapp;
	}

	/**
	 * Buildings in a city, with no permission check. The result is null when the request or the
	 * list parse yields null.
	 */
	@Override
	public ArrayList<Building> getBuildingList(String city) {
		ArrayList<Building> buildings = null;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getBuildingList(city);
		if (jsonString == null) {
			System.err.println("No json data get by city!!");
		} else {
			buildings = jsonActionImpl.parseBuildingList(jsonString);
			if (buildings == null)
				System.err.println("No building list information get by city!!");
		}
		return buildings;
	}

	/**
	 * Buildings in a city narrowed by region name, gated by the region-name check.
	 */
	@Override
	public ArrayList<Building> getBuildingList(String city, String region) {
		ArrayList<Building> buildings = null;
		if (checkUserRegionName(region)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingList(city, region);
			if (jsonString == null) {
				System.err.println("No json data by city and region!!");
			} else {
				buildings = jsonActionImpl.parseBuildingList(jsonString);
				if (buildings == null)
					System.err
							.println("No building list information get by city and region!!");
			}
		} else {
			System.err.println("no priority to get info by regionName: "
					+ region + ", check your prority !");
		}
		return buildings;
	}

	/**
	 * Lists buildings for the given credentials. It reads and writes none of the static login
	 * state that validCheck sets.
	 */
	@Override
	public ArrayList<Building> getBuildingsByUserKey(String UserName,
			String PassWord) {
		ArrayList<Building> buildings = null;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getBuildingsByUserKey(UserName,
				PassWord);
		if (jsonString == null) {
			System.err
					.println("No json data get by getBuildingsByUserKey!!");
		} else {
			buildings = jsonActionImpl.parseBuildingList(jsonString);
			if (buildings == null)
				System.err
						.println("No building list information get by getBuildingsByUserKey!!");
		}
		return buildings;
	}

	/**
	 * Outdoor building record for an ID, parsed as a single Building after the building check.
	 */
	@Override
	public Building getOutdoorBuildingByBuildingID(int buildingID) {
		Building building = null;
		if (checkUserBuildingID(buildingID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl
					.getOutdoorBuildingByBuildingID(buildingID);
			if (jsonString == null) {
				System.err
						.println("No json data by getOutdoorBuildingByBuildingID!!");
			} else {
				building = jsonActionImpl.parseBuilding(jsonString);
				if (building == null)
					System.err
							.println("No building information get by getOutdoorBuildingByBuildingID!!");
			}
		} else {
			System.err.println("no priority to get info by buildingID: "
					+ buildingID + ", check your prority !");
		}
		return building;
	}

	/**
	 * Buildings listed for location use; the parsed list is returned as is, or null when the
	 * request or parse yields nothing.
	 */
	@Override
	public ArrayList<Building> getBuildings4Loc() {
		ArrayList<Building> list = null;
		ArrayList<POI> poiList = new ArrayList<POI>();
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getBuildings4Loc();
		if (jsonString == null) {
			System.err.println("No json data by city, buildingName and floorName!!");
		} else {
			ArrayList<Building> buildings = jsonActionImpl.parseBuildingList(jsonString);
			if (buildings == null) {
				System.err.println("No POI information get by city, buildingName and floorName!!");
			} else {
				list = buildings;
			}
		}
		return list;
	}

	/**
	 * Hashes the string with Mademd5 and lowercases the result; null input gives null.
	 */
	public static String convertToMd5(String orgStr) {
		Mademd5 md5tran = new Mademd5();
		String md5Str = null;
		if (orgStr != null) {
			md5Str = md5tran.toMd5(orgStr);
			md5Str = md5Str.toLowerCase();
		}
		return md5Str;
	}

	/**
	 * Rejects a null or empty name or password before any request is made. On a successful lookup
	 * it replaces the static user, region and role state; for example, a region set "3,7" gives
	 * regions ["3","7"]. On a failed lookup userInfos becomes null, while regions and priority
	 * keep their earlier values.
	 */
	public static boolean validCheck(String name, String pwd) {
		boolean check = false;
		if (name == null || pwd == null || name.equals("") || pwd.equals("")) {
			System.err.println("name or pwd illegal, please check!");
		} else {
			userInfos = getUserInfoByUserKey(name, pwd);
			if (userInfos != null) {
				check = true;
				// Cleared first, so a missing or empty region set leaves regions null instead of
				// the previous user's list.
				regions = null;
				if (userInfos.getRegionIDSet() != null && !userInfos.getRegionIDSet().isEmpty())
					regions = userInfos.getRegionIDSet().split(",");
				priority = userInfos.getRoleID();
			}
		}
		return check;
	}


	/**
	 * Checks for a null reply first, so the later equals call cannot hit null. It then separates
	 * the HTTP layer's "connect_timeout" string from real data, printing a different hint for each
	 * case. Any other reply is parsed as the user record.
	 */
	private static UserInfo getUserInfoByUserKey(String UserName,
			String PassWord) {
		UserInfo users = null;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getUserInfoByUserKey(UserName, PassWord);
		if (jsonString == null) {
			System.err.println("ERROR, please check your password;");
		}else if (jsonString.equals("connect_timeout")) {
			System.err.println("ERROR, please check your ip address;");
		}
		else {
			users = jsonActionImpl.parseUserList(jsonString);
			if (users == null)
				System.err
						.println("No building list information get by getBuildingsByUserKey!!");
		}
		return users;
	}

	private static boolean checkRegionID(int regionid) {
		return true;
	}

	private static boolean checkUserFloorID(int floorid) {
		return true;
	}

	private static boolean checkUserBuildingID(int buildingid) {
		return true;
	}

	private static boolean checkUserPoiID(int poiid) {
		return true;
	}

	private static boolean checkUserBuildingName(String buildingName) {
		return true;
	}

	private static boolean checkUserRegionName(String regionName) {
		return true;
	}

	private static int getRegionIDByFloorID(int floorid) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getRegionIDByFloorID(floorid);
		if (jsonString == null) {
			System.err.println("No json data get by getRegionIDByFloorID!!");
		} else {
			RegionIDCheck check = jsonActionImpl.parseRegionIDCheck(jsonString);
			if (check != null) {
				i = Integer.parseInt(check.getRegionid());
			}
		}
		return i;
	}
	private static int getRegionIDByBuildingID(int buildingid) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getRegionIDByBuildingID(buildingid);
		if (jsonString == null) {
			System.err
					.println("No json data get by getRegionIDByBuildingID!!");
		} else {
			RegionIDCheck check = jsonActionImpl.parseRegionIDCheck(jsonString);
			if (check != null) {
				i = Integer.parseInt(check.getRegionid());
			}
		}
		return i;
	}

	private static int getRegionIDByPoiID(int poiid) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getRegionIDByPoiID(poiid);
		if (jsonString == null) {
			System.err.println("No json data get by getRegionIDByPoiID!!");
		} else {
			RegionIDCheck check = jsonActionImpl.parseRegionIDCheck(jsonString);
			if (check != null) {
				i = Integer.parseInt(check.getRegionid());
			}
		}
		return i;
	}

	private static int getRegionIDByBuildingName(String name) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getRegionIDByBuildingName(name);
		if (jsonString == null) {
			System.err
					.println("No json data get by getRegionIDByBuildingName!!");
		} else {
			RegionIDCheck check = jsonActionImpl.parseRegionIDCheck(jsonString);
			if (check != null) {
				i = Integer.parseInt(check.getRegionid());
			}
		}
		return i;
	}

	private static int getRegionIDByRegionName(String name) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getRegionIDByRegionName(name);
		if (jsonString == null) {
			System.err
					.println("No json data get by getRegionIDByRegionName!!");
		} else {
			RegionIDCheck check = jsonActionImpl.parseRegionIDCheck(jsonString);
			if (check != null) {
				i = Integer.parseInt(check.getRegionid());
			}
		}
		return i;
	}

	/**
	 * Buildings in one numeric region; getBuildingIDSet calls this once for each stored region.
	 */
	@Override
	public ArrayList<Building> getBuildingList(int regionID) {
		ArrayList<Building> buildings = null;
		if (checkRegionID(regionID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingList(regionID);
			if (jsonString == null) {
				System.err.println("No json data by regionID!!");
			} else {
				buildings = jsonActionImpl.parseBuildingList(jsonString);
				if (buildings == null)
					System.err
							.println("No building list information get by regionID!!");
			}
		} else {
			System.err.println("no priority to get info by regionID: "
					+ regionID + ", check your prority !");
		}
		return buildings;
	}

	/**
	 * Single building looked up by city and name, gated by the building-name check.
	 */
	@Override
	public Building getBuildingInfo(String city, String buildingName) {
		Building building = null;
		if (checkUserBuildingName(buildingName)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingInfo(city,
					buildingName);
			if (jsonString == null) {
				System.err.println("No json data by city and buildingName!!");
			} else {
				building = jsonActionImpl.parseBuilding(jsonString);
				if (building == null)
					System.err
							.println("No building information get by city and buildingName!!");
			}
		} else {
			System.err.println("no priority to get info by buildingName: "
					+ buildingName + ", check your prority !");
		}
		return building;
	}

	/**
	 * Building that contains a POI, resolved by the server from the POI ID.
	 */
	@Override
	public Building getBuildingInfoByPoiID(int PoiID) {
		Building building = null;
		if (checkUserPoiID(PoiID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingInfoByPoiID(PoiID);
			if (jsonString == null) {
				System.err
						.println("No json data by getBuildingInfoByPoiID!!");
			} else {
				building = jsonActionImpl.parseBuilding(jsonString);
				if (building == null)
					System.err
							.println("No building information get by getBuildingInfoByPoiID!!");
			}
		} else {
			System.err.println("no priority to get info by PoiID: "
					+ PoiID + ", check your prority !");
		}
		return building;
	}


	/**
	 * Building by numeric ID, parsed from the JSON reply after the building check.
	 */
	@Override
	public Building getBuildingInfo(int buildingID) {
		Building building = null;
		if (checkUserBuildingID(buildingID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingInfo(buildingID);
			if (jsonString == null) {
				System.err.println("No json data by buildingID!!");
			} else {
				building = jsonActionImpl.parseBuilding(jsonString);
				if (building == null)
					System.err
							.println("No building information get by buildingID!!");
			}
		} else {
			System.err.println("no priority to get info by buildingID: "
					+ buildingID + ", check your prority !");
		}
		return building;
	}

	/**
	 * Floor by city, building name and floor name. Only the building name goes through a check.
	 */
	@Override
	public Floor getFloorInfo(String city, String buildingName, String floorName) {
		Floor floor = null;
		if (checkUserBuildingName(buildingName)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getFloorInfo(city, buildingName,
					floorName);
			if (jsonString == null) {
				System.err.println("No json data by city, buildingName and floorName!!");
			} else {
				floor = jsonActionImpl.parseFloor(jsonString);
				if (floor == null)
					System.err.println("No floor information get by city, buildingName and floorName!!");
			}
		} else {
			System.err.println("no priority to get info by buildingName: "
					+ buildingName + ", check your prority !");
		}
		return floor;
	}

	/**
	 * Floor by numeric ID, gated by the floor check and parsed as a single Floor.
	 */
	@Override
	public Floor getFloorInfo(int floorID) {
		Floor floor = null;
		if (checkUserFloorID(floorID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getFloorInfo(floorID);
			if (jsonString == null) {
				System.err.println("No json data by floorID!!");
			} else {
				floor = jsonActionImpl.parseFloor(jsonString);
				if (floor == null)
					System.err
							.println("No floor information get by floorID!!");
			}
		} else {
			System.err.println("no priority to get info by floorID: "
					+ floorID + ", check your prority !");
		}
		return floor;
	}

	/**
	 * POIs of a whole building located by city and name.
	 */
	@Override
	public ArrayList<POI> getBuildingPOIList(String city, String buildingName) {
		ArrayList<POI> pois = null;
		if (checkUserBuildingName(buildingName)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingPOIList(city,
					buildingName);
			if (jsonString == null) {
				System.err.println("No json data by city and buildingName!!");
			} else {
				pois = jsonActionImpl.parsePOIList(jsonString);
				if (pois == null)
					System.err
							.println("No POI information get by city and buildingName!!");
			}
		} else {
			System.err.println("no priority to get info by buildingName: "
					+ buildingName + ", check your prority !");
		}
		return pois;
	}

	/**
	 * POIs of a building by numeric ID, gated by the building check.
	 */
	@Override
	public ArrayList<POI> getBuildingPOIList(int buildigID) {
		ArrayList<POI> pois = null;
		if (checkUserBuildingID(buildigID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getBuildingPOIList(buildigID);
			if (jsonString == null) {
				System.err.println("No json data by city and buildingName!!");
			} else {
				pois = jsonActionImpl.parsePOIList(jsonString);
				if (pois == null)
					System.err
							.println("No POI information get by city and buildingName!!");
			}
		} else {
			System.err.println("no priority to get info by buildigID: "
					+ buildigID + ", check your prority !");
		}
		return pois;
	}

	/**
	 * POIs of one floor located by names. Only the building name goes through the check; city and
	 * floor name go straight to the request.
	 */
	@Override
	public ArrayList<POI> getFloorPOIList(String city, String buildingName,
			String floorName) {
		ArrayList<POI> pois = null;
		if (checkUserBuildingName(buildingName)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getFloorPOIList(city,
					buildingName, floorName);
			if (jsonString == null) {
				System.err.println("No json data by city, buildingName and floorName!!");
			} else {
				pois = jsonActionImpl.parsePOIList(jsonString);
				if (pois == null)
					System.err.println("No POI information get by city, buildingName and floorName!!");
			}
		} else {
			System.err.println("no priority to get info by buildingName: "
					+ buildingName + ", check your prority !");
		}
		return pois;
	}

	/**
	 * POI categories of a type, with no permission check; the type string goes unchanged to the
	 * HTTP layer.
	 */
	@Override
	public ArrayList<POICategory> getPoiCategory(String type) {
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getPoiCategory(type);
		ArrayList<POICategory> categoryls = null;
		if (jsonString == null) {
			System.err.println("No json data getPoiCategory!!");
		} else {
			categoryls = jsonActionImpl.parsePOICategoryList(jsonString);
			if (categoryls == null) {
				System.err.println("return null call getPoiCategory by type:"+type+"!!");
			}
		}
		return categoryls;
	}

	/**
	 * Same flow as getPoiCategory, but against the hot-search request, and parsed by the same
	 * category parser.
	 */
	@Override
	public ArrayList<POICategory> getPoiCategoryHotSearch(String type) {
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
		String jsonString = httpActionImpl.getPoiCategoryHotSearch(type);
		ArrayList<POICategory> categoryls = null;
		if (jsonString == null) {
			System.err.println("No json data getPoiCategoryHotSearch!!");
		} else {
			categoryls = jsonActionImpl.parsePOICategoryList(jsonString);
			if (categoryls == null) {
				System.err.println("return null call getPoiCategoryHotSearch by type:" + type + "!!");
			}
		}
		return categoryls;
	}

	/**
	 * POIs of a named region, gated by the region-name check.
	 */
	@Override
	public ArrayList<POI> getRegionPOIList(String regionName) {
		ArrayList<POI> pois = null;
		if (checkUserRegionName(regionName)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.getRegionPOIList(regionName);
			if (jsonString == null) {
				System.err.println("No json data by getRegionPOIList!!");
			} else {
				pois = jsonActionImpl.parsePOIList(jsonString);
				if (pois == null){
					System.err.println("No POI information getRegionPOIList!!");
				}
			}
		}else {
			System.err.println("no priority to get info by regionName: "
					+ regionName + ", check your prority !");
		}
		return pois;
	}

	/**
	 * Map data for a floor, returned unparsed from the map-by-map-ID request, with the floor ID
	 * used as the map ID.
	 */
	@Override
	public String getMapByFloorId(int floorId) {
		String mapString = null;
		if (checkUserFloorID(floorId)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			mapString = httpActionImpl.getMapByMapId(floorId);
			if (mapString == null) {
				System.err.println("No map data get by floorID!!");
			} 
		} else {
			System.err.println("no priority to get info by floorId: "
					+ floorId + ", check your prority !");
		}
		return mapString;
	}

	/**
	 * Keyword search limited to one floor; the key is passed unchanged to the HTTP layer.
	 */
	@Override
	public ArrayList<POI> searchPOIByKey(String key, int floorID) {
		ArrayList<POI> pois = null;
		if (checkUserFloorID(floorID)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.searchPOIbyKey(key, floorID);
			if (jsonString == null) {
				System.err.println("No json data by city, buildingName and floorName!!");
			} else {
				pois = jsonActionImpl.parsePOIList(jsonString);
				if (pois == null)
					System.err.println("No POI information get by city, buildingName and floorName!!");
			}
		}else {
			System.err.println("no priority to get info by floorId: "
					+ floorID + ", check your prority !");
		}
		return pois;
	}

	/**
	 * Delegates to getFloorPOIByFloorId, so it shares that method's check, request and parsing.
	 */
	@Override
	public ArrayList<POI> searchPOIbyFloor(int floorID) {
		return getFloorPOIByFloorId(floorID);
	}

	/**
	 * Returns the POI ID the server reports at a point on a floor, or 0 when the reply is null. A
	 * non-numeric reply makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here.
	 */
	@Override
	public int getXYPoiCheck(int floorID, float x, float y) {
		int i = 0;
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		String poiIDStr = httpActionImpl.getXYPoiCheck(floorID, x, y);
		if (poiIDStr == null) {
			System.err.println("No json data by city and buildingName!!");
		} else {
			i = Integer.valueOf(poiIDStr);
		}
		return i;
	}

	/**
	 * Floor updates for a region in a city. A null parse result is returned without any message.
	 */
	@Override
	public ArrayList<BuildingUpdate> searchFloorUpdateByRegionName(String city,
			String regionName) {
		ArrayList<BuildingUpdate> list = null;
		if (checkUserRegionName(regionName)) {
			HttpAction httpAction = HttpActionImpl.getHttpAction();
			JSONAction jsonAction = JSONActionImpl.getJSONAction();
			String updateList = httpAction.getFloorUpdateSearch(city, regionName);
			if (updateList == null) {
				System.err.println("No json data by city and regionName !!");
			} else {
				list = jsonAction.parseFloorUpdateList(updateList);
			}
		}else {
			System.err.println("no priority to get info by regionName: "
					+ regionName + ", check your prority !");
		}
		return list;
	}

	/**
	 * Area records of a floor parsed into POI objects, with no permission check.
	 */
	@Override
	public ArrayList<POI> searchFloorAreaInfoByFloorID(int floorID) {
		ArrayList<POI> list = null;
		HttpAction httpAction = HttpActionImpl.getHttpAction();
		JSONAction jsonAction = JSONActionImpl.getJSONAction();
		String areainfoList = httpAction.getFloorAreaInfoSearch(floorID);
		if (areainfoList == null) {
			System.err.println("No json data return from getFloorAreaInfoSearch by floorID");
		} else {
			list = jsonAction.parseFloorAreaInfoList(areainfoList);
		}
		return list;
	}

	/**
	 * Same shape as getFloorPOIByFloorId, but it uses the find-by-floor request instead of the
	 * map-ID request, and a null parse result is returned silently.
	 */
	@Override
	public ArrayList<POI> searchFloorPOIByFloorId(int floorId) {
		ArrayList<POI> list = null;
		if (checkUserFloorID(floorId)) {
			HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
			JSONAction jsonActionImpl = JSONActionImpl.getJSONAction();
			String jsonString = httpActionImpl.findPoiByFloorID(floorId);
			if (jsonString == null) {
				System.err
						.println("getPoiByMapId return jsonString Null, floorId: "
								+ floorId);
			} else {
				list = jsonActionImpl.parsePOIList(jsonString);
			}
		} else {
			System.err.println("no priority to get info by floorId: "
					+ floorId + ", check your prority !");
		}
		return list;
	}

	/**
	 * Collects building IDs across the regions stored by validCheck, so a successful validCheck
	 * must come first.
	 */
	@Override
	public ArrayList<String> getBuildingIDSet() {
		ArrayList<String> list = null;
		// A role ID of 1 returns null before the region list is looked at.
		if (priority == 1) {
			System.out.println("root user, do not return buildingID");
			return null;
		} if(regions == null){
			System.err.println("please init gisService first");
		}else {
			list = new ArrayList<String>();
			// Each region is parsed with Integer.parseInt, so a non-numeric entry, such as one
			// with a space, throws. A region whose building list comes back null is skipped. With
			// regions ["3","7"], buildings 10 and 11 in region 3, and null for region 7, the
			// result is ["10","11"].
			for (int i = 0; i < regions.length; i++) {
				ArrayList<Building> buildings = getBuildingList(Integer.parseInt(regions[i]));
				if (buildings == null)
					continue;
				Iterator<Building> iterator = buildings.iterator();
				while(iterator.hasNext()){
					list.add(String.valueOf(iterator.next().getBuildingID()));
				}
			}
		}
		return list;
	}

	@Override
	public void ctest(String flag) {
		if (flag.equals("1")) {
			getBuildingInfoByPoiID(16572);
			getOutdoorBuildingByBuildingID(4710);
		}
		return;
	}

	public static String testuserxx(String user){
		HttpAction httpActionImpl = HttpActionImpl.getHttpAction();
		return httpActionImpl.testuser(user);
	}
}
