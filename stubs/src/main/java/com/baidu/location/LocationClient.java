// Stand-in for the Baidu Location SDK client (com.baidu.location.LocationClient): a device stand-in that
// reads Android's LocationManager (network provider, plus GPS when the option opens it) and hands each fix
// to the registered listeners as a BDLocation on the main thread. Coordinates are passed on unconverted.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener deviceListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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
	};

	public LocationClient(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, deviceListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// provider missing or no location permission: this provider gives nothing
			}
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(deviceListener);
	}

	/** Hands the newest fix the device holds to the listeners, if started and there is one. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (RuntimeException e) {
				// as in start()
			}
		}
		final Location fix = newest;
		if (fix != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		list.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		return list;
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation(fix, address(fix));
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	private Address address(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
