// Stand-in for the Baidu Location SDK options (com.baidu.location.LocationClientOption). Only the GPS
// switch and the scan span change what the stand-in client does; the address, coordinate, cache and POI
// settings are taken and left unused (the device position is handed on as it is, without POIs).
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float distance) {
	}

	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
