/*
 * Builds a WifiConfiguration from the SSID, password and cipher type, adds and enables it, then
 * polls the connection every 500 ms on a new thread for up to WAIT. WifiInfo reports the SSID
 * wrapped in double quotes, so both the config and the comparison wrap it the same way. Only
 * success is signalled; a timeout or an interrupt ends the thread without a message.
 */
package cn.com.ixdato.travel_second_phase.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.ixdato.travel_second_phase.a_key_wifi.ConnectWifiActivity;

/**
 * Joins a Wi-Fi network by SSID. Once the device is on it, ConnectWifiActivity is told with
 * message 3; if it never gets on, that screen's own 10 s timer reports the failure.
 */
public class WifiAutoConnectManager2 {

	/** Security of the network to join. */
	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}

	/**
	 * Milliseconds the poll keeps checking; at 500 ms steps that is about 20 checks.
	 */
	private static final long WAIT = 10000;
	private WifiManager wifiManager;

	public WifiAutoConnectManager2(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void connect(final String ssid, final String password, final WifiCipherType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int netId = wifiManager.addNetwork(createConfig(ssid, password, type));
				// Passing true disables the other configured networks, so the device tries only
				// this one.
				wifiManager.enableNetwork(netId, true);
				long end = System.currentTimeMillis() + WAIT;
				while (System.currentTimeMillis() < end) {
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info != null && ("\"" + ssid + "\"").equals(info.getSSID())) {
						if (ConnectWifiActivity.instance != null) {
							// The message goes through the activity's handler, so it is handled on
							// that handler's thread rather than on this one.
							ConnectWifiActivity.instance.myHandler.sendEmptyMessage(3);
						}
						return;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}).start();
	}

	private WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		// WEP puts the quoted password in key slot 0 with shared-key auth. WPA uses it as a quoted
		// passphrase. NOPASS and INVALID both join as an open network.
		switch (type) {
		case WIFICIPHER_WEP:
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		case WIFICIPHER_WPA:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		}
		return config;
	}
}
