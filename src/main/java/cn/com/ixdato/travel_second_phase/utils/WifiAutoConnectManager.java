package cn.com.ixdato.travel_second_phase.utils;

import java.util.ArrayList;
import java.util.List;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

/**
 * Reads the Wi-Fi networks in range.
 */
public class WifiAutoConnectManager {

	private WifiManager wifiManager;

	public WifiAutoConnectManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	/** Starts a new scan and returns the latest results (empty, never null). */
	public List<ScanResult> getWifiList() {
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}
}
