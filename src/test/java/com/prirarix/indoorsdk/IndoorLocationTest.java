package com.prirarix.indoorsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.prirarix.indoormap.algorithm.FloorIdentification;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoorsdk.algorithm.IndoorLocCallback;
import com.prirarix.indoorsdk.algorithm.IndoorLocation;
import com.prirarix.indoorsdk.algorithm.entity.MapInfo;
import com.prirarix.indoorsdk.common.Constants;
import com.prirarix.indoorsdk.common.LocationType;
import com.prirarix.indoorsdk.common.NetWorkType;
import com.prirarix.webservice.gis.entity.PointScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.IndoorData;
import stubserver.IndoorLocServer;

/** The positioning engine, network-side, terminal-side and offline, on the replacement location server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorLocationTest {

	final List<MapInfo> floors = new CopyOnWriteArrayList<MapInfo>();
	final List<float[]> xys = new CopyOnWriteArrayList<float[]>();
	final IndoorLocCallback cb = new IndoorLocCallback() {
		public void onFloorChange(MapInfo m) {
			floors.add(m);
		}

		public void onXYChange(float x, float y) {
			xys.add(new float[] { x, y });
		}

		public void onDirectionChange(float angle) {
		}

		public void onGeofenceChange(String name) {
		}
	};
	final Context ctx = RuntimeEnvironment.getApplication();
	final WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);

	@After
	public void stop() {
		IndoorLocation.getInstance().stop();
	}

	private void await(List<?> list, int n) throws Exception {
		for (int i = 0; i < 150 && list.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue("callbacks " + list.size(), list.size() >= n);
	}

	/** The scan a device sees at the first fingerprint point of the floor file (those above -80 dBm). */
	private void scanAt(String floorFile) throws Exception {
		List<ScanResult> scan = new ArrayList<ScanResult>();
		String line = Files.readAllLines(new File("stubs/data/indoor/finger_data", floorFile).toPath()).get(0);
		for (String ap : line.replaceAll(".*<wifidata[^>]*>#|</wifidata>.*", "").split("#")) {
			String[] f = ap.split(",");
			if (Integer.parseInt(f[3]) > -80) {
				scan.add(ShadowScanResult.newInstance(f[0], f[1].replaceAll("(..)(?!$)", "$1:"), "", Integer.parseInt(f[3]), 2437));
			}
		}
		shadowOf(wm).setScanResults(scan);
		ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf(wm).setConnectionInfo(info);
	}

	@Test
	public void netSideReportsTheFloorAndPositionTheServerComputes() throws Exception {
		IndoorLocServer ls = IndoorLocServer.start(0, IndoorData.load());
		setMac("a0:86:c6:56:56:50");
		IndoorLocation.getInstance().init(ctx, "127.0.0.1", ls.getPort(), LocationType.Net_side.ordinal(),
				NetWorkType.NET_TYPE_UDP, cb);
		await(xys, 1);
		IndoorLocServer.Fix fix = ls.fixes.get("a086c6565650");
		assertEquals(fix.mapid, floors.get(0).floorID);
		assertEquals(2, floors.get(0).getFloorNum());
		assertEquals(fix.x, xys.get(0)[0], 1e-6);
		assertEquals(fix.y, xys.get(0)[1], 1e-6);
	}

	@Test
	public void terminalSideSendsTheScanAndStepsMoveThePosition() throws Exception {
		IndoorLocServer ls = IndoorLocServer.start(0, IndoorData.load());
		setMac("a0:86:c6:56:56:51");
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		IndoorLocation.getInstance().init(ctx, "127.0.0.1", ls.getPort(), LocationType.Terminal_side.ordinal(),
				NetWorkType.NET_TYPE_UDP, cb);
		scanAt("t4[4710,5647,80,60]_f1.xml");
		await(xys, 2);
		IndoorLocServer.Fix fix = ls.fixes.get("a086c6565651");
		assertEquals(5647, fix.mapid);
		assertEquals(5647, floors.get(0).floorID);
		PointScale before = IndoorLocation.getInstance().getLocation();
		assertEquals(fix.x, before.scaleX, 1e-6);
		// 3 s of walking at 2 steps a second, facing magnetic north
		for (int i = 0; i < 150; i++) {
			long t = i * 20000000L;
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag)
					.setValues(new float[] { 0, 20, -40 }).setTimestamp(t).build());
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc)
					.setValues(new float[] { 0, 0, (float) (9.81 + 4 * Math.sin(2 * Math.PI * 2 * i / 50.0)) })
					.setTimestamp(t).build());
		}
		PointScale after = IndoorLocation.getInstance().getLocation();
		double metres = Math.hypot((after.scaleX - before.scaleX) * 80, (after.scaleY - before.scaleY) * 60);
		assertTrue("moved " + metres, metres > 0.69 && Math.abs(metres / 0.7 - Math.round(metres / 0.7)) < 0.01);
	}

	@Test
	public void offlinePositionsAScanAndDetectsTheFloor() throws Exception {
		File fingers = new File(ctx.getFilesDir(), "sd/finger_data");
		fingers.mkdirs();
		for (File f : new File("stubs/data/indoor/finger_data").listFiles()) {
			Files.copy(f.toPath(), new File(fingers, f.getName()).toPath());
		}
		Constants.sdcardPath = fingers.getParent() + "/";
		ReadFile.floor2finger_map.clear();
		IndoorLocation.getInstance().init(ctx, cb, 0f);
		for (int i = 0; i < 100 && FloorIdentification.output == null; i++) {
			Thread.sleep(100);
		}
		// locate on the floor offlineMapStr names, with the scan of the other floor
		boolean onF1 = Constants.offlineMapStr.endsWith("_f1");
		String other = onF1 ? "t4[4710,5875,80,60]_f2.xml" : "t4[4710,5647,80,60]_f1.xml";
		scanAt(other);
		await(xys, 1);
		assertEquals(onF1 ? 1 : 2, floors.get(0).getFloorNum());
		assertTrue(xys.get(0)[0] > 0 && xys.get(0)[0] < 1);
		scanAt(other);
		await(floors, 2);
		assertEquals(onF1 ? 2 : 1, floors.get(floors.size() - 1).getFloorNum());
	}
}
