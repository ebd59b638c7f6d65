/*
 * Holds one Wi-Fi scan reading, made of the access point's BSSID, its SSID and its signal
 * strength, with a toString for logging.
 */
package com.prirarix.indoorsdk.algorithm.entity;

public class uploadBean {
	public String apBssid;// ap mac
	public String SSID;// ap ssid
	public int Rssi;// rssi

	public uploadBean(String bssid, int Rssi, String ssid) {
		this.apBssid = bssid;
		this.SSID = ssid;
		this.Rssi = Rssi;
	}

	@Override
	public String toString() {
		return "uploadData [apBssid=" + apBssid + ", Rssi=" + Rssi + ", SSID="
				+ SSID + "]";
	}
}
