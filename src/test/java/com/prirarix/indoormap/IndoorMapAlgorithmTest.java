/*
 * Loads the sample fingerprint folder into ReadFile's static maps before each test. It then checks
 * that the RJIndoorMap singleton places a four-AP scan at grid point (5, 1), and that
 * FloorIdentification picks K = 3 and puts a three-AP scan on floor 2.
 */
package com.prirarix.indoormap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.prirarix.indoormap.algorithm.FloorIdentification;
import com.prirarix.indoormap.algorithm.ReadFile;
import com.prirarix.indoormap.building.MapInfo;
import com.prirarix.indoormap.main.RJIndoorMap;
import com.prirarix.indoormap.stuff.Grid;
import com.prirarix.indoormap.stuff.uploadWifiData;

/** Offline positioning and floor identification over the sample fingerprint files. */
public class IndoorMapAlgorithmTest {
	@Before
	public void load() throws Exception {
		// The constructor below loads the folder into these static maps, so clearing them first
		// keeps one test's entries from carrying into the next.
		ReadFile.floor2finger_map.clear();
		ReadFile.floor2FingerMap_map.clear();
		new ReadFile("src/test/resources/indoormap/finger_data/finger_location");
	}

	@Test
	public void locatingGivesNearestGridPoint() {
		// A singleton, so init is called again in each test.
		RJIndoorMap engine = RJIndoorMap.getInstance();
		engine.init();
		MapInfo map = new MapInfo("demo", "demo", "demo_f1", 6f, 6f, 1, 0f, 2, null, null);
		List<uploadWifiData> scan = Arrays.asList(new uploadWifiData("001a00000010", -63, "ap"),
				new uploadWifiData("001b00000010", -47, "ap"), new uploadWifiData("001c00000010", -73, "ap"),
				new uploadWifiData("001d00000010", -66, "ap"));
		Grid loc = new Grid();
		assertTrue(engine.locating(scan, null, loc, map, 4));
		assertEquals(5f, loc.x, 1e-6);
		assertEquals(1f, loc.y, 1e-6);
	}

	@Test
	public void detectFloorByKNamesTheFloor() {
		FloorIdentification fidt = new FloorIdentification();
		// K is chosen from the loaded data; the sample files give 3, and that value must go to
		// initFloorDetect before detection.
		int k = fidt.getAppropriateK();
		assertEquals(3, k);
		fidt.initFloorDetect(k);
		List<uploadWifiData> scan = Arrays.asList(new uploadWifiData("002a00000010", -70, "ap"),
				new uploadWifiData("002b00000010", -50, "ap"), new uploadWifiData("002c00000010", -60, "ap"));
		assertEquals(2, fidt.detectFloorByK(scan));
	}
}
