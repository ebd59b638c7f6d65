package com.prirarix.indoormap.stuff;

/**
 * @category the info of origin auto-report ap data 
 */
public class WifiOrigFpData {

    public int MeasurementID =0 ;
    
	/**
	 * timestamp
	 */
	public long WifiScanTimestamp = 0L;
	
	public float x =0F;
	
	public float y =0F;
	
	public int z =0;
		
	/**
	 * the ap belong to building
	 */
	public String buildingName =null;
	
	/**
	 * the ap belong to SSID
	 */
	public String SSID =null;
	
	/**
	 * the ap belong to bssid
	 */
	public String BSSID =null;
	
	/**
	 * the ap belong to RSSI
	 */
	public int SignalStrength =0;
	
	
	
	public WifiOrigFpData() {
		super();
	}

	public WifiOrigFpData(int measurementID, long timestamp, float x, float y,
			int z, String buildingName, String sSID, String bSSID,
			int signalStrength) {
		super();
		MeasurementID = measurementID;
		WifiScanTimestamp = timestamp;
		this.x = x;
		this.y = y;
		this.z = z;
		this.buildingName = buildingName;
		SSID = sSID;
		BSSID = bSSID;
		SignalStrength = signalStrength;
	}
	
	
	@Override
	public String toString() {
		return "WifiOrigFpData [MeasurementID=" + MeasurementID + ", timestamp="
				+ WifiScanTimestamp + ", x=" + x + ", y=" + y + ", z=" + z
				+ ", buildingName=" + buildingName + ", SSID=" + SSID
				+ ", BSSID=" + BSSID + ", SignalStrength=" + SignalStrength
				+ "]";
	}

}
