package com.prirarix.indoormap.algorithm;

/**
 * One Wi-Fi scan result, as android.net.wifi.ScanResult gives it.
 */
public class ScanResult {
	public String SSID;
	public String BSSID;
	public int frequency;
	public int level;
}
