/*
 * Command-line driver that connects to a GIS service through GisImpl and runs several queries
 * against it. The server addresses and ports are read from system properties with built-in
 * defaults when the class loads. The print helpers write the fields of a POI, a floor or a
 * building to standard output, each line starting with a caller-supplied indent, and a building's
 * floors are printed nested under it. main runs its queries only when getGis returned a non-null
 * service.
 */
package com.prirarix.webservice.gis.test;

import com.prirarix.webservice.gis.entity.Building;
import com.prirarix.webservice.gis.entity.Floor;
import com.prirarix.webservice.gis.entity.POI;
import com.prirarix.webservice.gis.service.gis;
import com.prirarix.webservice.gis.serviceimpl.GisImpl;

import java.util.ArrayList;

public class GisServiceTest {
    /**
     * Read once at class load; pass -DGisServiceTest.gisIP=... to point at another location
     * server.
     */
    public static String gisIP = System.getProperty("GisServiceTest.gisIP", "203.0.113.10");              //location server address
    /**
     * parseInt throws NumberFormatException during class initialization if the property is not a
     * whole number.
     */
    public static int port = Integer.parseInt(System.getProperty("GisServiceTest.port", "1411"));        //location server port
    public static String gisIPback = System.getProperty("GisServiceTest.gisIPback", "203.0.113.20");      //gis address
    public static int portback = Integer.parseInt(System.getProperty("GisServiceTest.portback", "80"));  //gis port
	/**
	 * The name line uses spaceString as is, and every other field is indented one extra tab under
	 * it.
	 */
	private static void printPOI(POI poi, String spaceString){
		System.out.println(spaceString + "POI Name: " + poi.getName());
		// new Float(...).toString() gives the same text that plain float concatenation would.
		System.out.println(spaceString + "\tPOI X: " + new Float(poi.getX()).toString());
		System.out.println(spaceString + "\tPOI Y: " + new Float(poi.getY()).toString());
		System.out.println(spaceString + "\tPOI FloorName: " + poi.getFloorName());
		System.out.println(spaceString + "\tPOI ID: " + new Integer(poi.getPOIID()).toString());
		System.out.println(spaceString + "\tPOI NameSpelling: " + poi.getNameSpelling());
		System.out.println(spaceString + "\tPOI Address: " + poi.getAddress());
		System.out.println(spaceString + "\tPOI PhoneNum: " + poi.getPhoneNum());
		System.out.println(spaceString + "\tPOI URL: " + poi.getURL());
		System.out.println(spaceString + "\tPOI News: " + poi.getNews());
		System.out.println(spaceString + "\tPOI Type: " + poi.getType());
		System.out.println(spaceString + "\tPOI Category: " + poi.getCategory());
	}
	
	private static void printfloor(Floor floor, String spaceString){
		System.out.println(spaceString + "floor name: " + floor.getFloorName());
		System.out.println(spaceString + "\tfloor ID: " + floor.getFloorID());
		System.out.println(spaceString + "\tfloor BuildingID: " + floor.getBuildingID());
		System.out.println(spaceString + "\tfloor Height: " + new Float(floor.getHeight()).toString());
		System.out.println(spaceString + "\tfloor Width: " + new Float(floor.getWidth()).toString());
		System.out.println(spaceString + "\tfloor FloorType: " + floor.getFloorType());
		System.out.println(spaceString + "\tfloor MapURL: " + floor.getMapURL());
	}
	
	private static void printBuilding(Building building, String spaceString){
		System.out.println(spaceString + "building name: " + building.getBuildingName());
		System.out.println(spaceString + "\tbuilding ID: " + building.getBuildingID());
		System.out.println(spaceString + "\tbuilding City: " + building.getCity());
		System.out.println(spaceString + "\tbuilding City Spelling: " + building.getCitySpelling());
		System.out.println(spaceString + "\tbuilding AreaCode: " + new Integer(building.getAreaCode()).toString());
		System.out.println(spaceString + "\tbuilding Spelling: " + building.getBuildingSpelling());
		System.out.println(spaceString + "\tbuilding Latitude: " + new Float(building.getLatitude()).toString());
		System.out.println(spaceString + "\tbuilding Longitude: " + new Float(building.getLongitude()).toString());
		System.out.println(spaceString + "\tbuilding FloorNum: " + new Integer(building.getFloorNum()).toString());
		System.out.println(spaceString + "\tbuilding Direction: " + new Float(building.getDirection()).toString());
		
		// Floors go two tabs deeper than the building prefix, one level below the building's own
		// field lines, which use one tab.
		String tempspaceString = spaceString + "\t\t";
		// An empty list prints only the "building Floors:" header line.
		ArrayList<Floor> list = building.getFloorList();
		System.out.println(spaceString + "\tbuilding Floors: ");
		for(Floor floor : list){
			printfloor(floor, tempspaceString);
		}
	}
    public static void main(String[] args)  {  
    	ArrayList<Building> buildingList = new ArrayList<Building>();              //all buildings list
        
    	/**
		 X.1 initialize gis
		 */
        String userName = "root";
        // getGis receives the output of convertToMd5, not the plain password text.
        String password = GisImpl.convertToMd5("<GIS_PASSWORD>");
        // getGis can return null, which the check below guards against.
        gis gisService = GisImpl.getGis(gisIP, port, gisIPback, portback, userName, password);
        
        /**
    	 X.3 get All buildings information from gis server
    	 */
        String userName1 = "demo_user";
        String password1 = GisImpl.convertToMd5("<USER_PASSWORD>");
        if(null != gisService){
        	// A second account's name and converted password are sent to query buildings by user
        	// key, before the building list is requested.
        	gisService.getBuildingsByUserKey(userName1, password1);
        	gisService.getBuildingList(1);
        	
        	// The two time strings give the start and end of the query window in year-month-day
        	// hour:minute:second form.
        	gisService.getUserLocByTime(0, "123456789012", "2015-04-09 12:33:11", "2015-05-09 12:33:11");
        }
    }  
}
