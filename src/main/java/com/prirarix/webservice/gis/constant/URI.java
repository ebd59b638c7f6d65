/*
 * Assembles string addresses for an indoor GIS web API from parameter names, value tokens and path
 * pieces. Get_BASE_URI and the LBS getters read the mutable host and port fields on each call.
 * setBASE_URI changes only what getBaseUri returns, not the final addresses derived from BASE_URI.
 */
package com.prirarix.webservice.gis.constant;

/**
 * URI pool
 */
public class URI {
    public static final String CITY = "city";
    public static final String CITY_VALUE = "city_value";
    public static final String REGION_NAME = "regionName";
    public static final String REGION_VALUE = "region_value";
    public static final String BUILDINGNAME = "buildingName";
    public static final String BUILDINGNAME_VALUE = "buildingName_value";
    public static final String FLOORNAME = "floorName";
    public static final String FLOORNAME_VALUE = "floorName_value";
    public static final String BUILDINGID = "buildingID";
    public static final String BUILDINGID_VALUE = "buildingID_value";
    public static final String FLOORID = "floorID";
    public static final String FLOORID_VALUE = "floorID_value";
    public static final String REGIONID = "regionID";
    public static final String REGIONID_VALUE = "regionID_value";
    public static final String FLOORPOI = "floorpoi/";
    /**
     * Appended straight to BASE_URI to form POI_BY_KEY, without the "search" suffix that the other
     * floor addresses use.
     */
    public static final String FlOOR_POI_SEAR = "floor/poisearch";


    /**
     * Changing this or GIS_SERVER_PORT affects later Get_BASE_URI results but not BASE_URI.
     */
    public static String GIS_SERVER_IP = "1.1.1.1";
    public static String GIS_SERVER_PORT = "8081";
    public static String LBS_SERVER_IP = "";
    public static String LBS_SERVER_PORT = "";


    public static String BASE_URI = null;

    public static String Get_BASE_URI() {
        return "http://" + GIS_SERVER_IP + ":" + GIS_SERVER_PORT + "/rggis/api/indoor/";
    }

    public static String getLBSIp() {
        return LBS_SERVER_IP;
    }

    /**
     * Integer.valueOf parses the text on every call and throws NumberFormatException when it is
     * not a decimal integer, so LBS_SERVER_PORT must be set before calling.
     */
    public static int getLBSPort() {
        return Integer.valueOf(LBS_SERVER_PORT);
    }


    public static void setBASE_URI(String uri) {
        BASE_URI = uri;
    }

    public static String getBaseUri() {
        return BASE_URI;
    }

    // Built once at class initialisation from the BASE_URI value current at that time
    public static final String BUILDING_URI = BASE_URI + "building/";
    public static final String BUILDINGS_URI = BASE_URI + "buildings/";
    public static final String FLOOR_URI = BASE_URI + "floor/";
    public static final String BUILDING_POI_URI = BASE_URI + "building/poi/";
    public static final String FLOOR_POI_URI = BASE_URI + "floor/poi/";
    public static final String POI_BY_KEY = BASE_URI + FlOOR_POI_SEAR;

    /**
     * Each prefix already ends in a slash, so FLOOR_URI + "search" gives BASE_URI followed by
     * "floor/search".
     */
    public static final String BUILDING_URI_SEARCH = BUILDING_URI + "search";
    public static final String BUILDINGS_URI_SEARCH = BUILDINGS_URI + "search";
    public static final String FLOOR_URI_SEARCH = FLOOR_URI + "search";
    public static final String BUILDING_POI_URI_SEARCH = BUILDING_POI_URI + "search";
    public static final String FLOOR_POI_URI_SEARCH = FLOOR_POI_URI + "search";

    /**
     * Query templates join each name constant with its *_VALUE token, so this one ends in
     * "?city=city_value".
     */
    public static final String CITY_BUILDING_LIST_URI = BUILDINGS_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE;
    public static final String CITY_REGION_BUILDING_LIST_URI = BUILDINGS_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE + "&" + REGION_NAME + "=" + REGION_VALUE;
    public static final String REGIONID_BUILDING_LIST_URI = BUILDINGS_URI_SEARCH + "?" + REGIONID + "=" + REGIONID_VALUE;
    public static final String CITY_BUILDINGNAME_BUILDING_URI = BUILDING_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE + "&" + BUILDINGNAME + "=" + BUILDINGNAME_VALUE;
    /**
     * The ID addresses put the token in the path instead, as in "building/buildingID_value".
     */
    public static final String BUILDINGID_BUILDING_URI = BUILDING_URI + BUILDINGID_VALUE;
    public static final String CITY_BUILDINGNAME_FLOORNAME_FLOOR_URI = FLOOR_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE + "&" + BUILDINGNAME + "=" + BUILDINGNAME_VALUE + "&" + FLOORNAME + "=" + FLOORNAME_VALUE;
    public static final String FLOORID_FLOOR_URI = FLOOR_URI + FLOORID_VALUE;
    public static final String CITY_BUILDINGNAME_POI_LIST_URI = BUILDING_POI_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE + "&" + BUILDINGNAME + "=" + BUILDINGNAME_VALUE;
    public static final String BUILDINGID_POI_LIST_URI = BUILDING_POI_URI_SEARCH + "?" + BUILDINGID + "=" + BUILDINGID_VALUE;
    public static final String CITY_BUILDINGNAME_FLOORNAME_POI_LIST_URI = FLOOR_POI_URI_SEARCH + "?" + CITY + "=" + CITY_VALUE + "&" + BUILDINGNAME + "=" + BUILDINGNAME_VALUE + "&" + FLOORNAME + "=" + FLOORNAME_VALUE;
}
