/*
 * Checks that a LocationTracker hands each simulated network fix to its registered listener as a
 * BDLocation with the same coordinates. Both location permissions are granted and the network
 * provider is enabled before the tracker is built. The first fix is simulated before the tracker
 * exists, yet two deliveries are expected, so that fix must still reach the listener once the
 * tracker runs. The main looper is drained after each fix, so queued callbacks run before the
 * assertions.
 */
package cn.com.ixdato.travel.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	@Test
	public void listenersGetTheDevicePosition() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix(24.5, 118.1));

		final List<BDLocation> got = new ArrayList<BDLocation>();
		LocationTracker tracker = new LocationTracker(app);
		tracker.addLocationTrackerListener(new LocationTracker.LocationTrackerListner() {
			@Override
			public void onLocationChanged(BDLocation location) {
				got.add(location);
			}
		});
		// Idling runs whatever was posted to the main thread so far; without it, got could still
		// be empty when the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(manager).simulateLocation(fix(24.6, 118.2));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		// The expected values are the raw simulated coordinates, so the BDLocation must carry them
		// unchanged; the 1e-9 delta only absorbs floating-point rounding.
		assertEquals(24.5, got.get(0).getLatitude(), 1e-9);
		assertEquals(118.1, got.get(0).getLongitude(), 1e-9);
		assertEquals(24.6, got.get(1).getLatitude(), 1e-9);
		assertEquals(118.2, got.get(1).getLongitude(), 1e-9);
	}

	/**
	 * Builds a network-provider fix stamped with the current time; latitude and longitude are the
	 * only other fields set.
	 */
	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
