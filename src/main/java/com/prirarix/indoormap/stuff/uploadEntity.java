/*
 * Carries one upload from a phone as Gson maps it from JSON: the mac, lat and lon strings and the
 * list of Wi-Fi scan results.
 */
package com.prirarix.indoormap.stuff;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * <packup all wifi data obtained by Mobile -- JSON>
 * 
 */
public class uploadEntity {
	
	public String mac;
	public String lat;
	public String lon;
	/**
	 * Pins the JSON key name, so it holds whatever field naming policy the Gson instance uses.
	 */
	@SerializedName("WifiScanResultList")
	public ArrayList<uploadWifiData> WifiScanResultList;
	
	public uploadEntity(String mac, String lat, String lon,
			ArrayList<uploadWifiData> wifiScanResult) {
		super();
		this.mac = mac;
		this.lat = lat;
		this.lon = lon;
		WifiScanResultList = wifiScanResult;
	}

	@Override
	public String toString() {
		return "uploadEntity [mac=" + mac + ", lat=" + lat + ", lon=" + lon
				+ ", WifiScanResultList=" + WifiScanResultList + "]";
	}
	
	
	
}
