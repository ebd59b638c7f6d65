/*
 * Android location listener that passes each new fix to its GPSLocation and then marks that a
 * first fix has arrived; status and provider events are ignored.
 */
package com.prirarix.indoorsdk.algorithm.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each GPS fix to its GPSLocation.
 */
public class GPSLocationListener implements LocationListener {

	private GPSLocation gps;

	public GPSLocationListener(GPSLocation gps) {
		this.gps = gps;
	}

	@Override
	public void onLocationChanged(Location location) {
		gps.updateWithNewLocation(location);
		// Set only after updateWithNewLocation returns, so a true flag means at least one fix has
		// been applied.
		gps.FirstFixFlag = true;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
