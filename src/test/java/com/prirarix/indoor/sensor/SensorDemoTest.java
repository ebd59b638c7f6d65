/*
 * Sends synthetic accelerometer and magnetometer events to the sensor demo's inertial module
 * through the shadow SensorManager. It then checks the steps and heading that the module's step
 * listener reports.
 */
package com.prirarix.indoor.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The sensor demo screen: steps and heading from the accelerometer and magnetometer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorDemoTest {

	@Test
	public void demoScreenGivesStepsAndHeading() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Sensors are added before the activity is built so that its registration finds them.
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(demo.findViewById(cn.com.ixdato.travel.R.id.container) != null);
		// One-element arrays let the anonymous listener update values owned by this method.
		final int[] steps = { 0 };
		final float[] heading = { Float.NaN };
		demo.mInertial.mSensorlistener.bindStepListner(new StepListener() {
			public void onStep(float PaceLenth, float Direction) {
				steps[0]++;
			}

			public void onOrientationChange(float angle) {
				heading[0] = angle;
			}

			public void passValue() {
			}
		});
		// 3 s of walking at 2 steps a second, facing east (magnetic field along -x)
		for (int i = 0; i < 150; i++) {
			// Events 20,000,000 ns (20 ms) apart give 50 Hz. 150 samples span 3 s, and a 2 Hz sine
			// of amplitude 4 around 9.81 gives six peaks in that time.
			long t = i * 20000000L;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 0, 0, (float) (9.81 + 4 * Math.sin(2 * Math.PI * 2 * i / 50.0)) })
					.setTimestamp(t).build());
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
					.setValues(new float[] { -20, 0, -40 }).setTimestamp(t).build());
		}
		// The range allows the detector to miss or merge peaks; six is the most the signal offers.
		assertTrue("steps " + steps[0], steps[0] >= 2 && steps[0] <= 6);
		// The heading must be within 5 degrees of 90.
		assertEquals(90, heading[0], 5);
		// The module's current direction must equal the last heading sent to the listener.
		assertEquals(heading[0], demo.mInertial.getCurDirecon(), 1e-3);
	}
}
