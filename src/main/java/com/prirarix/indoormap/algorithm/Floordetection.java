/*
 * Contract for choosing a building's floor from a Wi-Fi scan, returning the floor as a string.
 */
package com.prirarix.indoormap.algorithm;

import java.util.List;

import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.uploadWifiData;
import com.prirarix.webservice.gis.entity.Building;

public interface Floordetection {
	String detectFloor(Building b, List<uploadWifiData> wifiResult, boolean isNetSide, RJIndoorMap locEngine);
}
