/*
 * Holds one Wi-Fi scan result inside an uploadEntity. The annotations tie apBssid, Rssi and SSID
 * to those exact JSON keys. The three-argument constructor leaves apName null, and isMatch starts
 * false.
 */
package com.prirarix.indoormap.stuff;

import com.google.gson.annotations.SerializedName;

/**
 * <JSON data> content
 * 
 */
public class uploadWifiData {
	
	@SerializedName("apBssid")
	public String apBssid;
	@SerializedName("Rssi")
	public int Rssi;
	@SerializedName("SSID")
	public String SSID;
	public String apName;
	public boolean isMatch = false;
	
	public uploadWifiData(String bssid,int rssi,String ssid){
		apBssid = bssid;
		SSID = ssid;
		Rssi = rssi;
	}
	
	public uploadWifiData(String bssid, int rssi, String ssid,String apName) {
		super();
		apBssid = bssid;
		SSID = ssid;
		Rssi = rssi;
		this.apName = apName;
	}


	@Override
	public String toString() {
		return "uploadData [apBssid=" + apBssid + ", Rssi=" + Rssi + ", SSID="
				+ SSID + ", apName=" + apName + "]";
	}

	public int getRSSI() {
		return Rssi;
	}
	
	public String getApBssid(){
		return apBssid;
	}
}
