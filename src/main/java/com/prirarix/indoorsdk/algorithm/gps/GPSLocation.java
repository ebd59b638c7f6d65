/*
 * Tracks the device's latest GPS fix. The constructor seeds it from the last known GPS location
 * and registers a listener for updates every second with no minimum distance.
 * updateWithNewLocation stores a copy of each fix along with its latitude and longitude, narrowed
 * to float, and its time. Callers read these through the getters and call closeListener to stop
 * the updates.
 */
package com.prirarix.indoorsdk.algorithm.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.prirarix.indoorsdk.algorithm.IndoorLocation;

// GPS定位，监听GPS位置更新并记录最新的位置
public class GPSLocation {
	protected static final String TAG = "GPSLocation";
	IndoorLocation mIndoorLocation;
	LocationManager locationManager;
	float latitude = 0, longitude = 0;
	long gpsTime = 0l;
	public boolean FirstFixFlag = false;
	
	Location loc = null;
	public GPSLocationListener locationListener;
	

	public GPSLocation(IndoorLocation indoorLocation, Context context) {
		this.mIndoorLocation = indoorLocation;

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// A failure here, such as a missing location permission, is only printed, and the listener
		// may then stay null.
		try {
			String LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;
			Location lastKnownLocation = locationManager.getLastKnownLocation(LOCATION_PROVIDER);
			this.updateWithNewLocation(lastKnownLocation);
			// 监听状态
			locationListener = new GPSLocationListener(this);
			locationManager.requestLocationUpdates(LOCATION_PROVIDER, 1000, 0,
					locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	public void updateWithNewLocation(Location location) {

		// A null location is ignored, so the previous values remain; before any fix they are 0.
		if (location != null) {
			loc = new Location(location);
			latitude = (float) location.getLatitude();
			longitude = (float) location.getLongitude();
			gpsTime = location.getTime();
		}
	}

	/**
	 * Skipped when the listener was never registered.
	 */
	public void closeListener() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public long getGpsTime() {
		return gpsTime;
	}

	public Location getLoc() {
		return loc;
	}

}
